/*
 * Draws one Measure centered in the view, shrinking its spacing until it fits, and turns taps on
 * its clickable areas into listener calls with a translucent highlight. onMeasure records the size
 * that onDraw fits against. onDraw lays the measure out repeatedly, then draws staff lines, each
 * column's elements, beams and bar lines. onTouchEvent sets pressedRect on press and clears it on
 * release or cancel, and onDraw paints it last. SavedState carries the spacing range, fitWidth and
 * the measure through instance state.
 */
package com.calrilia.notationlib;

import notation.BeamFlags;
import notation.BeamGroup;
import notation.ClickableItem;
import notation.Column;
import notation.Measure;
import notation.ScoreStyle;

import app.notation.element.Element;
import app.notation.element.Note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrilia.allevik.R;

import text.StringUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * View that draws music notation. Tapping one of the notation's click areas calls its click
 * listener and highlights the area while it is pressed.
 */
public class NotationView extends View {
	/**
	 * Measure to draw; while null, nothing is drawn and touches are ignored.
	 */
	public Measure notation;
	public final Paint highlightPaint = new Paint();
	/**
	 * startY and endY bound the style spacing that onDraw tries, from startY down to endY in steps
	 * of 5.
	 */
	public float startY;
	public float endY;
	/**
	 * When true, a spacing is accepted only if the laid-out width also fits.
	 */
	public boolean fitWidth = false;
	public int viewHeight;
	public int viewWidth;
	/**
	 * Area highlighted while a click area is held; set on press and cleared on release or cancel.
	 */
	public RectF pressedRect;

	public NotationView(Context context) {
		super(context);

		highlightPaint.setColor(Color.BLACK);
		highlightPaint.setAlpha(90);
		highlightPaint.setStyle(Paint.Style.FILL);
	}
	
	public NotationView(Context context, AttributeSet attrs) {
		super(context, attrs);

		highlightPaint.setColor(Color.BLACK);
		highlightPaint.setAlpha(90);
		highlightPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredHeight = getMeasuredHeight();
		int measuredWidth = getMeasuredWidth();
		// Only records a changed size; onDraw fits against these fields rather than querying the
		// view's size.
		if (measuredHeight == viewHeight && measuredWidth == viewWidth)
			return;
		this.viewHeight = measuredHeight;
		this.viewWidth = measuredWidth;
	}

    @Override
    public final void onDraw(Canvas canvas) {
		if (notation == null)
			return;

    	int cy = viewHeight / 2;

    	// Tries spacings from startY downward, laying out again each time, and keeps the first
    	// that fits. For example, startY 40 and endY 20 try 40, 35, 30, 25 and 20, keeping 20 if
    	// none fits. If startY is below endY, nothing is laid out here and the bounds from the
    	// prior layout remain.
    	for (float s = startY; s >= endY; s -= 5) {
    		notation.style.spacing = s;
    		notation.style.updateSizes();
			notation.layout(0, cy);
			if (notation.bounds.height() <= viewHeight && (!fitWidth || notation.bounds.width() <= viewWidth))
				break;
		}

		// Corrects only one side: a top of -30 moves cy down by 30, and otherwise a bottom 20 past
		// the height moves cy up by 20.
		float minY = notation.bounds.top;
		if (minY < 0)
			cy -= minY;
		else {
			float maxY = notation.bounds.bottom;
			if (maxY > viewHeight)
				cy -= (maxY - viewHeight);
		}

		// Horizontal origin that centers the laid-out width in the view.
		int cx = (int) (viewWidth / 2 - notation.bounds.width() / 2);

		notation.layout(cx, cy);

		Context context = getContext();
		ScoreStyle style = notation.style;
		ArrayList<Column> columns = notation.columns;
		for (Column column : columns) {
			int color = ContextCompat.getColor(context, R.color.notation_default_color);
			style.ledgerPaint.setColor(color);
			style.beamPaint.setColor(color);

			// staff lines
			if (column.stemUp) {
				float lineY = column.lineY(style, 3.0F);
				float x = column.anchor.x;
				canvas.drawLine(x, lineY, column.width + x, lineY, style.ledgerPaint);
			} else {
				for (int line = 1; line <= 5; line++) {
					float lineY = column.lineY(style, line);
					float x = column.anchor.x;
					canvas.drawLine(x, lineY, column.width + x, lineY, style.ledgerPaint);
				}
			}

			for (Element element : column.items)
				element.draw(context, style, canvas);

			// beams, one row per level
			for (BeamGroup group : column.groups) {
				// Three beam levels per group, with flags indexed in parallel with notes. Each
				// level sits 1.5 stroke widths lower than the last, so stroke 4 gives offsets 0, 6
				// and 12 below the stem top.
				for (int level = 0; level < 3; level++) {
					BeamFlags flags = group.beams[level];
					ArrayList<Note> notes = group.notes;
					for (int n = 0; n < notes.size(); n++) {
						Note note = notes.get(n);
						int flag = flags.flags[n];
						float stemTop = note.headPosition.y - style.stemLength;
						float beamY = style.beamPaint.getStrokeWidth() * level * 1.5F + stemTop;
						// Flag 4 reads the following note, so it must not appear on a group's last
						// note; values other than 2, 3 and 4 draw nothing.
						if (flag == 4) {
							// beam to the next note
							Note next = notes.get(n + 1);
							canvas.drawLine(note.headBounds.centerX(), beamY, next.headBounds.centerX(), beamY, style.beamPaint);
						} else if (flag == 3) {
							// short beam to the right
							float centerX = note.headBounds.centerX();
							canvas.drawLine(centerX, beamY, style.spacing * 0.3F + centerX, beamY, style.beamPaint);
						} else if (flag == 2) {
							// short beam to the left
							canvas.drawLine(note.headBounds.centerX() - style.spacing * 0.3F, beamY, note.headBounds.centerX(), beamY, style.beamPaint);
						}
					}
				}
			}
		}

		// bar lines spanning from the first to the last column
		if (columns.size() > 1) {
			int color = ContextCompat.getColor(context, R.color.notation_default_color);
			style.barlinePaint.setColor(color);
			Column first = columns.get(0);
			Column last = (Column) StringUtils.getFromEnd(1, columns);
			float right = first.bounds.right;
			float left = notation.x;
			float topOffset = style.spacing / 2.0F;
			canvas.drawLine(left, first.top - topOffset, left, topOffset + last.top, style.barlinePaint);
			float bottomOffset = style.spacing / 2.0F;
			canvas.drawLine(right, first.top - bottomOffset, right, bottomOffset + last.top, style.barlinePaint);
		}

        // Painted last so the highlight covers the notation beneath it.
        if (pressedRect != null)
            canvas.drawRect(pressedRect, highlightPaint);
    }

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Every path returns true, consuming each event so the view keeps receiving the rest of
		// the gesture.
		if (!isEnabled() || notation == null)
			return true;
		
		int action = event.getActionMasked();
		float x = event.getX();
		float y = event.getY();

		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            RectF press = null;
			for (ClickableItem item : notation.clickables) {
				// The hit area runs from the right edge of item's bounds to the left edge of
				// target's and spans owner's height. The first match wins, and its listener fires
				// on press with a null view.
				press = new RectF(item.item.bounds.right, item.owner.bounds.top, item.target.bounds.left, item.owner.bounds.bottom);
				if (press.contains(x, y)) {
					item.clickListener.onClick(null);
					break;
				}
                // Reset so that press is null after the loop when no area matched.
                press = null;
			}

			if (press == null)
				return true;

            pressedRect = press;
            invalidate();
            return true;
		}

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
			// Release or cancel drops the highlight and redraws without it.
			if (pressedRect != null) {
				pressedRect = null;
                invalidate();
                return true;
            }
		}
		return true;
	}

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
    	SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        startY = ss.startY;
        endY = ss.endY;
        fitWidth = ss.fitWidth;
        notation = ss.notation;
        // The restored measure's style paints are set up again from the current context before any
        // drawing.
        if (notation != null)
        	notation.style.initPaints(getContext());
    }

    @Override
    public final Parcelable onSaveInstanceState() {     
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState state = new SavedState(parcelable);
        state.startY = startY;
        state.endY = endY;
        state.fitWidth = fitWidth;
        state.notation = notation;
        return state;
    }

    public static class SavedState extends View.BaseSavedState {

    	public float startY;
    	public float endY;
    	public boolean fitWidth;
    	public Measure notation;

        public SavedState(Parcel source) {
            super(source);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public final void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // The write order must match SavedStateCreator.createFromParcel: the two spacing
            // bounds, fitWidth as a byte, then the measure as a Serializable.
            out.writeFloat(startY);
            out.writeFloat(endY);
            out.writeByte((byte) (fitWidth ? 1 : 0));
            out.writeSerializable(notation);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
    }
}
