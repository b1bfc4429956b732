// Stand-in for the chart library's com.github.mikephil.charting.data.BarEntry (the library is not served
// here): one bar, its position x and its height y.
package com.github.mikephil.charting.data;

public class BarEntry {

    protected final float x;
    protected final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
