/*
 * Draws a thin strip of piano keys as a map of a larger PianoView. A framed region stays undimmed
 * and marks the part that the PianoView shows. The piano image is scaled once per measure into a
 * tile and drawn repeatCount times across the width. Dragging the region sends its left edge to
 * the PianoView as a fraction of the width. setViewRegionPosRatio and setViewRegionWidth move and
 * resize the region from the other side.
 */
package com.calrilia.allevik.training;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrilia.allevik.ImageCache;
import com.calrilia.allevik.R;
import com.calrilia.allevik.settings.AppSettings;

public class SmallScrollPianoView extends View {
    private Bitmap pianoBitmap;
    private final Paint bitmapPaint = new Paint();
    private Bitmap scaledBitmap;
    /**
     * This is how many times the tile is repeated across the width. It is 3 in the layout editor
     * and otherwise comes from the app settings.
     */
    int repeatCount;
    private int viewWidth;
    private int viewHeight;
    private PianoView pianoView;
    //dims the area outside the view region
    private Paint overlayPaint;
    private Rect clipRect;

    /**
     * The left edge of the region in pixels. Dragging keeps it between 0 and viewWidth -
     * regionWidth.
     */
    private int scrollPos;

    /**
     * Width of the undimmed region in pixels. setViewRegionWidth works it out from a fraction of
     * viewWidth.
     */
    private int regionWidth;

    //to enable drag of view region
    private boolean dragging;
    private int lastTouchX;

    public SmallScrollPianoView(Context context) {
        super(context);
        init();
    }

    public SmallScrollPianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        overlayPaint = new Paint();
        overlayPaint.setColor(Color.WHITE);
        overlayPaint.setAlpha(200);
        clipRect = new Rect();

        // The decoded image is shared through ImageCache under the PIANO key, so other views do
        // not decode the resource again.
        pianoBitmap = ImageCache.cache.get(AppSettings.ImageKey.PIANO.toString());
        if(pianoBitmap == null) {
            pianoBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.piano);
            ImageCache.put(AppSettings.ImageKey.PIANO.toString(), pianoBitmap);
        }
        // Without an image no tile can be drawn, so construction fails here.
        if(pianoBitmap == null) throw new RuntimeException("null piano image");

        if(isInEditMode()) {
            repeatCount = 3;
        } else {
            repeatCount = AppSettings.getPianoRepeatCount(getContext());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        // The tile size depends on the measured size, so it is rebuilt after each measure.
        updateScaledBitmap();
    }

    public void setViewRegionWidth(float regionWidth) {
        // The argument is a fraction of the view width, for example 0.25 × 600 px = 150 px. Before
        // the first measure viewWidth is 0, which gives 0 and skips the redraw.
        this.regionWidth = (int)(viewWidth * regionWidth);
        if(this.regionWidth == 0) return;
        invalidate();
    }

    public PianoView getPianoView() {
        return pianoView;
    }

    public void setPianoView(PianoView pianoView) {
        this.pianoView = pianoView;
    }

    public void updateScaledBitmap() {
        if(viewHeight <= 0) {
            scaledBitmap = null;
            return;
        }

        // A 6 px margin at the top and bottom. onDraw draws each tile at y = 6 to match it.
        int offset = 6;
        int sbHeight = viewHeight - 2 * offset;
        int widthPx = viewWidth;
        // Example: a 600×60 view with repeatCount 3 gives a 200×48 tile. Integer division can
        // leave a few pixels on the right that no tile covers.
        int sbWidth = widthPx / repeatCount;
        if(sbWidth <= 0 || sbHeight <= 0) {
            scaledBitmap = null;
            return;
        }
        scaledBitmap = Bitmap.createBitmap(sbWidth, sbHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        // The whole source image is stretched into the tile, so its aspect ratio is not kept.
        Rect source = new Rect(0, 0, pianoBitmap.getWidth(), pianoBitmap.getHeight());
        Rect target = new Rect(0, 0, sbWidth, sbHeight);
        canvas.drawBitmap(pianoBitmap, source, target, bitmapPaint);

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view still consumes the touch but does nothing with it.
        if(!isEnabled()) return true;
        int action = event.getActionMasked();
        int x;
        if(action == MotionEvent.ACTION_DOWN) {
            x = (int) event.getX();
            // A drag starts only when the press falls strictly inside the region. A press on its
            // edge or outside it is ignored.
            if(x > scrollPos && x < (scrollPos + regionWidth)) {
                dragging = true;
                lastTouchX = x;
            }
        } else if(action == MotionEvent.ACTION_MOVE && dragging) {
            x = (int) event.getX();
            // The position moves by the change since the last event, not from the first press, so
            // the region keeps its offset under the finger.
            int delta = x - lastTouchX;
            lastTouchX = x;
            int newScrollPos = scrollPos + delta;
            // Clamp example: width 600, region 150, scrollPos 400 and a move of +80 gives 480,
            // which is cut to 450.
            if(newScrollPos < 0) {
                newScrollPos = 0;
            } else if(newScrollPos > viewWidth - regionWidth) {
                newScrollPos = viewWidth - regionWidth;
            }

            if(scrollPos != newScrollPos) {
                scrollPos = newScrollPos;
                if (pianoView != null) {
                    // The PianoView gets the left edge as a fraction of the width, so 450 / 600 =
                    // 0.75 here.
                    pianoView.setNewScrollPosRatio((float) scrollPos / viewWidth);
                }
                invalidate();
            }
        } else if(action == MotionEvent.ACTION_UP) {
            dragging = false;
        }
        // Returning true for every event keeps the MOVE and UP events of a gesture coming to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(scaledBitmap == null) return;

        for(int i = 0; i < repeatCount; i++) {
            canvas.drawBitmap(scaledBitmap, i * scaledBitmap.getWidth(), 6, bitmapPaint);
        }
        // Only the parts to the left and right of the region are covered with semi-transparent
        // white, so the region stands out against the dimmed strip.
        int regEnd = scrollPos + regionWidth;
        clipRect.set(0, 0, scrollPos, viewHeight);
        canvas.drawRect(clipRect, overlayPaint);
        clipRect.set(regEnd, 0, viewWidth, viewHeight);
        canvas.drawRect(clipRect, overlayPaint);
    }

    public void setViewRegionPosRatio(float posRatio) {
        // This is the reverse of the drag path. For example, 0.75 × 600 rounds to 450.
        scrollPos = Math.round(posRatio * viewWidth);
        invalidate();
    }
}
