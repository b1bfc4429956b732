/*
 * Turns an x-axis value into the category label stored at that index, so bar i shows
 * labels.get(i); indexes at or past the list size get an empty label.
 */
package app.statistics;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;

public final class CategoryAxisFormatter extends ValueFormatter {
    public final ArrayList labels;

    public CategoryAxisFormatter(ArrayList labels) {
        this.labels = labels;
    }

    @Override
    public final String getAxisLabel(float value, AxisBase axisBase) {
        int index = (int)value;
        if (this.labels.size() > index) {
            return (String) this.labels.get(index);
        } else {
            return "";
        }
    }

}
