/*
 * Plots a sung pitch curve over time. setData stores frequency and timestamp samples plus a
 * frequency range, updatePositions maps them to pixels, and onDraw draws them over labelled note
 * grid lines. Time maps linearly onto the width right of the label margin. Pitch is converted to a
 * scale value through PitchScale with the current tuning, then centred vertically on the median
 * sample at one grid spacing per scale unit. A filled band marks the minFreq to maxFreq range, and
 * positions are recomputed both when data arrives and when onMeasure sees a new size.
 */
package com.calrilia.allevik.training;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import c2.QuestionNotesBuilder;

import java.util.Arrays;

import k2.CourseNavigator;

import l2.PitchScale;

import n2.NoteLabel;

public class SingFreqChartView extends View {

    /**
     * Parallel arrays indexed by sample: freqs and times are the inputs, and xPositions and
     * yPositions are the cached pixel coordinates, all of the same length after setData.
     */
    float[] freqs;
    long[] times;
    int[] xPositions;
    int[] yPositions;

    float minFreq;
    float maxFreq;

    /**
     * centerValue is the scale value of the median frequency and is drawn at centerY, half the
     * view height; topY and bottomY bound the target band.
     */
    float centerValue;
    float topY;
    float bottomY;
    float centerY;

    private int viewHeight;
    private int viewWidth;

    int leftMargin;
    int labelOffset;

    float textHeight;

    int vGridSpacing;

    Paint gridPaint;
    Paint labelPaint;
    Paint borderPaint;
    Paint curvePaint;
    Paint fillPaint;

    public SingFreqChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints(context);
    }

    private void initPaints(Context context) {
        final boolean darkTheme = CourseNavigator.isDarkTheme(context);

        vGridSpacing = CourseNavigator.dpToPx(40, getContext());

        labelPaint = new Paint();
        labelPaint.setTextSize(CourseNavigator.dpToPx(20, getContext()));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        final int textColor = CourseNavigator.themeTextColor(context);
        labelPaint.setColor(textColor);

        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#555555"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(CourseNavigator.dpToPx(3, getContext()));

        gridPaint = new Paint();
        gridPaint.setColor(Color.parseColor(darkTheme ? "#AAAAAA" : "#333333"));

        curvePaint = new Paint();
        curvePaint.setColor(Color.parseColor("#2196F3"));
        curvePaint.setStrokeWidth(CourseNavigator.dpToPx(3, getContext()));

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#22b422"));

        // Label layout derives from the font ascent: with a 40px ascent the left margin is 120px
        // and labels start 16px from the left edge.
        textHeight = Math.abs(labelPaint.getFontMetrics().ascent);
        leftMargin = Math.round(textHeight * 3);
        labelOffset = Math.round(textHeight * 0.4f);
    }

    private void updatePositions() {
        // Skipped in the layout editor and before setData has run, leaving positions at their
        // defaults.
        if (isInEditMode()) {
            return;
        }

        if (times == null) {
            return;
        }

        long minTime = times[0];
        long maxTime = times[times.length - 1];
        long deltaTime = maxTime - minTime;
        // Pixels per time unit across the plotting width: a 1080px view with a 120px margin
        // spanning 2000 time units gives 0.48, so a sample 500 units in lands at x=360.
        float scaleX = (float)(viewWidth - leftMargin) / deltaTime;
        for (int i = 0; i < freqs.length; i++)
        {
            long currentTime = times[i];
            long currentDt = currentTime - minTime;
            xPositions[i] = leftMargin + Math.round(currentDt * scaleX);
        }

        float[] freqsCopy = Arrays.copyOf(freqs, freqs.length);
        Arrays.sort(freqsCopy);
        // Upper median: index 2 of the sorted copy for both 4 and 5 samples. Sorting a copy keeps
        // freqs in time order for drawing the curve.
        float medianFreq = freqsCopy[freqs.length / 2];
        centerValue = PitchScale.toScale(medianFreq, QuestionNotesBuilder.currentTuning());
        centerY = viewHeight / 2;

        for (int i = 0; i < freqs.length; i++)
        {
            float value = PitchScale.toScale(freqs[i], QuestionNotesBuilder.currentTuning());
            yPositions[i] = toPixelY(value);
        }

        float minScaleValue = PitchScale.toScale(minFreq, QuestionNotesBuilder.currentTuning());
        bottomY = toPixelY(minScaleValue);

        float maxScaleValue = PitchScale.toScale(maxFreq, QuestionNotesBuilder.currentTuning());
        topY = toPixelY(maxScaleValue);
    }

    public void setData(float[] freqs_, long[] times_, int numEntries, float minFreq_, float maxFreq_)
    {
        // Copies the first numEntries + 1 samples of each input, so later changes to the caller's
        // arrays do not move the chart.
        this.freqs = Arrays.copyOf(freqs_, numEntries + 1);
        this.times = Arrays.copyOf(times_, numEntries + 1);

        xPositions = new int[freqs.length];
        yPositions = new int[freqs.length];

        maxFreq = maxFreq_;
        minFreq = minFreq_;

        updatePositions();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The band is drawn first so the border, curve and grid lines paint over it.
        canvas.drawRect(new RectF(leftMargin, topY, viewWidth, bottomY), fillPaint);

        canvas.drawRect(0f, 0f, viewWidth, viewHeight, borderPaint);

        // Before setData, only the band and the border are drawn.
        if (yPositions == null)
            return;

        for (int i = 1; i < freqs.length; i++) {

            int x = xPositions[i];
            int y = yPositions[i];

            canvas.drawLine(xPositions[i-1], yPositions[i-1], x, y, curvePaint);
        }

        // Grid lines sit at whole scale values around the rounded centre. A 1000px view with 100px
        // spacing gives 12, so the loop draws 13 lines, from offset-6 to offset+6, covering the
        // height above and below centerY.
        int numVerticalGridLines = Math.round(viewHeight / vGridSpacing) + 2;

        int offset = Math.round(centerValue);

        for (int i = -numVerticalGridLines/2; i <= numVerticalGridLines/2; i++) {
            final int q = offset + i;
            int y = toPixelY(q);
            canvas.drawLine(leftMargin, y, viewWidth, y, gridPaint);
            String text = new NoteLabel(q).format(true, true);

            // Adding half the ascent to the baseline centres the label vertically on its grid
            // line.
            canvas.drawText(text, labelOffset, y + textHeight / 2, labelPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        // Recompute only on a real size change. The new size is stored even when it is unusable,
        // but positions are left unchanged for zero, negative or very large sizes.
        if (height == viewHeight && width == viewWidth)
            return;

        viewHeight = height;
        viewWidth = width;

        if (height <= 0 || width <= 0 || height >= 16000000 || width >= 16000000) {
            return;
        }

        updatePositions();
    }

    /**
     * Higher scale values move up the view: with centerY 300, spacing 100 and centerValue 60, a
     * value of 62 maps to y=100.
     */
    private int toPixelY(float scalePos) {
        return Math.round(centerY - (scalePos - centerValue) * vGridSpacing);
    }
}
