// Stand-in for the chart library's com.github.mikephil.charting.components.Description (the library is
// not served here): the type of BarChart.setDescription; the stand-in draws no description.
package com.github.mikephil.charting.components;

public class Description {
}
