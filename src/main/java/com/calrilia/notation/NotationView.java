/*
 * Draws a NotationLayout centered in the view. The font is shrunk step by step until the layout
 * fits. onDraw tries font sizes from preferredFontSize down to minimumFontSize, lays the notation
 * out, then shifts it into view and centers it. A press highlights the element under the finger
 * until the finger lifts. The font settings and the layout itself are saved and restored through a
 * Parcelable so they survive rebuilding the view.
 */
package com.calrilia.notation;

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

/**
 * View for showing NotationLayout
 */
public class NotationView extends View {

    /**
     * The font size tried first. Smaller sizes are tried in steps of stepSize down to
     * minimumFontSize.
     */
    public float preferredFontSize;
    public float minimumFontSize;
    private static float stepSize = 5f;
    /**
     * When true, a font size fits only if the width also fits. Otherwise only the height is
     * checked.
     */
    public boolean fitToWidth = false;

    /**
     * Must be set by the caller before anything is drawn. While it is null, drawing and touch do
     * nothing.
     */
    public NotationLayout notation;

    private int viewWidth;
    private int viewHeight;
    private RectF highlightRect;
    private Paint highlightPaint;

    public NotationView(Context context) {
        super(context);
        initPaint();
    }

    public NotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.BLACK);
        highlightPaint.setAlpha(90);
        highlightPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        // The size is cached for onDraw, which needs viewWidth and viewHeight to fit and center
        // the notation.
        if(measuredHeight != viewHeight || measuredWidth != viewWidth) {
            viewHeight = measuredHeight;
            viewWidth = measuredWidth;
            if(viewHeight > 0 && viewWidth > 0 && viewHeight < 16000000
                    && viewWidth < 16000000) {
                relayout();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(notation == null) return;

        //check different font sizes, then draw(including positioning on canvas)
        float fontSize;
        float fontSizeToApply;

        int startingX = 0;
        int startTop = viewHeight / 2;

        fontSize = preferredFontSize;
        // Example: preferred 40 and minimum 28 try 40, 35 and 30. If none fits, the loop ends with
        // 30 already applied, because 25 is below the minimum, so the smallest tried size is used
        // anyway.
        while(fontSize >= minimumFontSize) {
            fontSizeToApply = fontSize;
            notation.settings.setFontSize(fontSizeToApply);
            // The trial layout starts at the left edge and the vertical middle. Only the resulting
            // bounds are used to test the fit.
            notation.layoutAt(startingX, startTop);
            if(notation.bounds.height() <= viewHeight
                    && (!fitToWidth || notation.bounds.width() <= viewWidth)) {
                break;
            }

            fontSize -= stepSize;
        }

        int startingY = startTop;
        // If the trial layout rises above the top, it is pushed down by that amount. If it drops
        // below the bottom, it is pulled up. Example: height 200, startTop 100, bottom 230 gives
        // startingY 70.
        if(notation.bounds.top < 0) { //if notation is over the screen
            startingY = (int)(startTop - notation.bounds.top);
        } else if(notation.bounds.bottom > viewHeight) {
            startingY = (int)(startTop - (notation.bounds.bottom - viewHeight));
        }

        // Centers horizontally. Example: view 500 and notation 300 wide give offsetX 250 − 150 =
        // 100.
        int offsetX = (int)(viewWidth / 2 - notation.bounds.width() / 2.0F);
        // A second layout at the final position, using the font size from the loop.
        notation.layoutAt(offsetX, startingY);

        notation.draw(canvas);

        if(highlightRect != null) {
            canvas.drawRect(highlightRect, highlightPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()) return true;
        if(notation == null) return true;

        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // Highlights the bounds of the element that was hit. A press on empty space changes
            // nothing.
            RectF highlight = notation.getElementBoundsAt(x, y);
            if(highlight == null) return true;
            highlightRect = highlight;
            invalidate();
        } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            if(highlightRect != null) {
                highlightRect = null;
                invalidate();
            }
        }
        return true;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.preferredFontSize = preferredFontSize;
        savedState.minimumFontSize = minimumFontSize;
        savedState.fitToWidth = fitToWidth;
        // The layout goes into the parcel with writeSerializable, so NotationLayout must be
        // Serializable.
        savedState.notation = notation;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state is cast without a check, so it must be a SavedState written by
        // onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        preferredFontSize = savedState.preferredFontSize;
        minimumFontSize = savedState.minimumFontSize;
        fitToWidth = savedState.fitToWidth;
        notation = savedState.notation;
        if(notation != null) {
            // After the layout is rebuilt from the parcel, its settings load resources again using
            // this view's context.
            notation.settings.loadResources(getContext());
        }
    }

    /**
     * Fields are written in the order font sizes, flag, layout, and the Parcel constructor must
     * read them in that same order.
     */
    static class SavedState extends BaseSavedState {
        float preferredFontSize;
        float minimumFontSize;
        boolean fitToWidth;
        NotationLayout notation;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.preferredFontSize = in.readFloat();
            this.minimumFontSize = in.readFloat();
            // A boolean is stored as one byte, 1 or 0, because it is written with writeByte.
            this.fitToWidth = (in.readByte() != 0);
            this.notation = (NotationLayout) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(preferredFontSize);
            out.writeFloat(minimumFontSize);
            out.writeByte((byte)(fitToWidth ? 1 : 0));
            out.writeSerializable(notation);
        }

        //required
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }
                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    private void relayout() {
    }
}
