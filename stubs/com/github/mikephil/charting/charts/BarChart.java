// Stand-in for the chart library's com.github.mikephil.charting.charts.BarChart (the library is not served
// here): a plain View that draws the bars of its BarData on a Canvas, with the left axis labels and grid
// lines, the x labels below the bars and, when enabled, the data set's label as legend. It has no
// touch handling: taps, drags and zoom do nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {

    protected BarData data;
    protected final Legend legend = new Legend();
    protected final XAxis xAxis = new XAxis();
    protected final YAxis axisLeft = new YAxis();
    protected final YAxis axisRight = new YAxis();
    protected Description description = new Description();
    protected boolean highlightPerTapEnabled = true;
    protected boolean highlightPerDragEnabled = true;
    protected boolean doubleTapToZoomEnabled = true;

    protected final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics()));
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(1f);
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet() == null || data.getDataSet().getEntries().isEmpty()) {
            return;
        }
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();
        float halfBar = data.getBarWidth() / 2f;

        // value ranges: x covers every bar, y the axis limits or else the values (and 0)
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float dataMin = 0f;
        float dataMax = 0f;
        for (BarEntry e : entries) {
            xMin = Math.min(xMin, e.getX() - halfBar);
            xMax = Math.max(xMax, e.getX() + halfBar);
            dataMin = Math.min(dataMin, e.getY());
            dataMax = Math.max(dataMax, e.getY());
        }
        float yMin = axisMinimumOr(dataMin);
        float yMax = axisMaximumOr(dataMax);
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
        float step = labelStep(axisLeft, yMax - yMin);
        float firstLabel = (float) Math.ceil(yMin / step) * step;

        float textHeight = textPaint.descent() - textPaint.ascent();
        float pad = textHeight / 2f;

        // plot area: room for the left labels, the x labels and the legend
        float left = getPaddingLeft() + pad;
        if (axisLeft.isEnabled()) {
            float labelWidth = 0f;
            for (float v = firstLabel; v <= yMax + step / 1000f; v += step) {
                labelWidth = Math.max(labelWidth, textPaint.measureText(axisLeft.getFormattedLabel(v)));
            }
            left += labelWidth + pad;
        }
        float right = getWidth() - getPaddingRight() - pad;
        float top = getPaddingTop() + pad;
        float bottom = getHeight() - getPaddingBottom() - pad;
        if (legend.isEnabled() && set.getLabel() != null) {
            bottom -= textHeight + pad;
        }
        if (xAxis.isEnabled()) {
            bottom -= textHeight + pad;
        }
        if (right <= left || bottom <= top) {
            return;
        }
        float xScale = (right - left) / (xMax - xMin);
        float yScale = (bottom - top) / (yMax - yMin);

        // left axis: labels and horizontal grid lines
        if (axisLeft.isEnabled()) {
            textPaint.setColor(axisLeft.getTextColor());
            textPaint.setTextAlign(Paint.Align.RIGHT);
            for (float v = firstLabel; v <= yMax + step / 1000f; v += step) {
                float y = bottom - (v - yMin) * yScale;
                if (axisLeft.isDrawGridLinesEnabled()) {
                    canvas.drawLine(left, y, right, y, gridPaint);
                }
                canvas.drawText(axisLeft.getFormattedLabel(v), left - pad, y + textHeight / 3f, textPaint);
            }
        }

        // bars, cut at the axis limits; a bar at or below the minimum is not drawn
        barPaint.setColor(set.getColor());
        for (BarEntry e : entries) {
            float value = Math.min(e.getY(), yMax);
            if (value <= yMin) {
                continue;
            }
            float x = left + (e.getX() - xMin) * xScale;
            float y = bottom - (value - yMin) * yScale;
            canvas.drawRect(x - halfBar * xScale, y, x + halfBar * xScale, bottom, barPaint);
        }
        canvas.drawLine(left, bottom, right, bottom, gridPaint);

        // x axis: a label under the bars; labels that would overlap the previous one are left out
        if (xAxis.isEnabled()) {
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            float xStep = xAxis.isGranularityEnabled() ? Math.max(xAxis.getGranularity(), 1f) : 1f;
            float lastEnd = -Float.MAX_VALUE;
            for (float v = (float) Math.ceil(xMin); v <= xMax; v += xStep) {
                String label = xAxis.getFormattedLabel(v);
                float x = left + (v - xMin) * xScale;
                float half = textPaint.measureText(label) / 2f;
                if (x - half < lastEnd) {
                    continue;
                }
                if (xAxis.isDrawGridLinesEnabled()) {
                    canvas.drawLine(x, top, x, bottom, gridPaint);
                }
                canvas.drawText(label, x, bottom + pad + textHeight * 0.75f, textPaint);
                lastEnd = x + half + pad;
            }
        }

        // legend: a square of the bar colour and the data set's label
        if (legend.isEnabled() && set.getLabel() != null) {
            float y = getHeight() - getPaddingBottom() - pad;
            canvas.drawRect(left, y - textHeight * 0.6f, left + textHeight * 0.6f, y, barPaint);
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), left + textHeight, y, textPaint);
        }
    }

    private float axisMinimumOr(float value) {
        Float min = axisLeft.getAxisMinimum();
        return min != null ? min : value;
    }

    private float axisMaximumOr(float value) {
        Float max = axisLeft.getAxisMaximum();
        return max != null ? max : value;
    }

    /**
     * Distance between two axis labels: a round number (1, 2 or 5 times a power of ten) that gives at
     * most six labels over range, never below the granularity when that is enabled.
     */
    private static float labelStep(YAxis axis, float range) {
        double raw = range / 6.0;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude;
        if (raw > magnitude * 5) {
            step = magnitude * 10;
        } else if (raw > magnitude * 2) {
            step = magnitude * 5;
        } else if (raw > magnitude) {
            step = magnitude * 2;
        }
        if (axis.isGranularityEnabled() && step < axis.getGranularity()) {
            step = axis.getGranularity();
        }
        return (float) step;
    }
}
