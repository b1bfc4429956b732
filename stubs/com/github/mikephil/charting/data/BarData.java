// Stand-in for the chart library's com.github.mikephil.charting.data.BarData (the library is not served
// here): the data set a BarChart stand-in draws and the width of its bars in x units.
package com.github.mikephil.charting.data;

public class BarData {

    protected final BarDataSet dataSet;
    protected float barWidth = 0.85f;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
