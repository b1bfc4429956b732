// Stand-in for the chart library's com.github.mikephil.charting.components.YAxis (the library is not
// served here): a value axis of the BarChart stand-in.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
