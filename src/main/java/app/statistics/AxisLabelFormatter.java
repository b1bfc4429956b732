/*
 * Formats chart axis values into labels: mode 0 treats the value as minutes and splits it into
 * hours and minutes, while any other mode passes the truncated value to DrawableMap.appendNumber
 * with a "%" argument.
 */
package app.statistics;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;

import resources.DrawableMap;

public final class AxisLabelFormatter extends ValueFormatter {
    public final int mode;

    public AxisLabelFormatter(int mode) {
        this.mode = mode;
    }

    @Override
    public final String getAxisLabel(float value, AxisBase axisBase) {
        switch (this.mode) {
            case 0: {
                // value is minutes
                int totalMinutes = (int) value;
                // Example: 125 becomes 2 hours and 5 minutes, giving the hours text followed by "
                // 5m"; 60 yields only the hours text, and 0 yields an empty label.
                int hours = totalMinutes / 60;
                int minutes = totalMinutes - hours * 60;
                String label = "";
                if (hours > 0) {
                    label = DrawableMap.wrapNumber(hours, "", "h");
                }
                if (minutes > 0) {
                    if (label.length() > 0) {
                        label = label.concat(" ");
                    }
                    label = label + minutes + "m";
                }
                return label;
            }
            default: return DrawableMap.appendNumber((int) value, "%", new StringBuilder());
        }
    }

}
