/*
 * Draws a square progress badge: a pie wedge filled from the top by a fraction, with two texts
 * placed on either side of a central divider. onMeasure fixes the geometry and text sizes from the
 * height, and onDraw lays out the texts from those values; the setters only store state that is
 * read at the next draw.
 */
package com.calrilia.allevik.training;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calrilia.common.R;

public class ProgressStatusView extends View {

	private String leftText = "7";
	private String rightText = "4";
	
	/**
	 * Fraction of a full turn to fill; 0.5 sweeps 180 degrees.
	 */
	private float filledFraction = 0.5f; 
	private String divider = "-";
	
	private int measuredWidth;
	private int measuredHeight;
	private float textHeight;

	private RectF arcBounds = new RectF();
	private Rect textBounds = new Rect();

	private Paint fillPaint = new Paint();
	private Paint trackPaint = new Paint();
	private Paint dividerPaint = new Paint();
	private Paint leftTextPaint = new Paint();
	private Paint rightTextPaint = new Paint();
	
	public ProgressStatusView(Context context) {
		super(context);
		initPaints();
	}

	public ProgressStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		
		initPaints();
	}

	private void initPaints()
	{
		trackPaint.setColor(getResources().getColor(R.color.graybutton));
		fillPaint.setColor(Color.DKGRAY);
		fillPaint.setAntiAlias(true);
		trackPaint.setAntiAlias(true);
		dividerPaint.setAntiAlias(true);
		leftTextPaint.setAntiAlias(true);
		rightTextPaint.setAntiAlias(true);
		
		dividerPaint.setColor(Color.YELLOW);
		dividerPaint.setTextAlign(Align.CENTER);
		leftTextPaint.setColor(Color.GREEN);
		rightTextPaint.setColor(Color.RED);
		leftTextPaint.setTextAlign(Align.RIGHT);
	}
	
	
	public void setDivider(String divider)
	{
		this.divider = divider;
		
	}
	public void setLeftText(int i)
	{
		this.leftText = String.valueOf(i);
	}

	public void setRightText(int i)
	{
		this.rightText = String.valueOf(i);
	}

	public void setLeftText(String txt)
	{
		this.leftText = txt;
	}	

	public void setRightText(String txt)
	{
		this.rightText = txt;
	}	
	
	public void setFilled(float part)
	{
		this.filledFraction = part;
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	    
	    // square view sized by the available height
	    setMeasuredDimension(heightSize, heightSize);
	    this.measuredHeight = getMeasuredHeight();
	    this.measuredWidth = getMeasuredWidth();

	    // The circle's bounding square is right-aligned and inset by 1 px; for a 100 px height,
	    // width equals height and the bounds are (1, 1, 99, 99).
	    this.arcBounds.set(measuredWidth - measuredHeight + 1, 1, measuredWidth - 1, measuredHeight - 1);
	    
	    
	    int textSize = (int) ((float)measuredHeight * 0.40f);
	    // Skips resizing when the height is under 3 px, where 40 percent truncates to 0.
	    if(textSize > 0)
	    {
		    leftTextPaint.setTextSize(textSize);
		    dividerPaint.setTextSize(textSize);
		    rightTextPaint.setTextSize(textSize);
	    }
	    
	    String ht = "00";
	    // Measures fixed digits rather than the actual texts so the vertical position stays the
	    // same whatever the values are.
	    dividerPaint.getTextBounds(ht.toCharArray(), 0, 2, textBounds);
	    textHeight = textBounds.height();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
	    if(filledFraction > 0)
	    {
	    	// arc angles start at the right side, we want from top
	    	canvas.drawArc(arcBounds, 270, filledFraction * 360, true, fillPaint);
	    }
	    
	    // Adding half the text height to the center sets the baseline so the digits sit vertically
	    // centered.
	    float y = arcBounds.centerY() + textHeight / 2f;
	    
	    canvas.drawText(this.divider, arcBounds.centerX() , y, dividerPaint);
	    
	    // measure divider width
	    float sideChunk = dividerPaint.measureText(this.divider) + 2;	    
	    
	    
	    // Left text is right-aligned to end just left of the divider; the right text uses the
	    // default left alignment and starts just right of it.
	    canvas.drawText("" + this.leftText, arcBounds.centerX() - sideChunk/2f, y, leftTextPaint);  
	    canvas.drawText("" + this.rightText, arcBounds.centerX() + sideChunk/2f, y, rightTextPaint);  
	}
}
