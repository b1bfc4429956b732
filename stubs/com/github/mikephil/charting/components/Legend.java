// Stand-in for the chart library's com.github.mikephil.charting.components.Legend (the library is not
// served here): whether the BarChart stand-in names its data set below the chart.
package com.github.mikephil.charting.components;

public class Legend {

    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
