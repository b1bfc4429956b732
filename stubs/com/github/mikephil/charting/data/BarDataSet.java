// Stand-in for the chart library's com.github.mikephil.charting.data.BarDataSet (the library is not served
// here): the bars of one series with their label and colour.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    protected final List<BarEntry> entries;
    protected final String label;
    protected int color = Color.rgb(140, 234, 255);
    protected boolean drawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<BarEntry>();
        this.label = label;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
