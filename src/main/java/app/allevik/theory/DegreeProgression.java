/*
 * Represents a progression as a scale plus a list of 1-based degrees. Each degree's triad is
 * worked out from the scale's step sizes rather than stored. getChordAt turns a degree into a
 * Chord of two stacked thirds, and toLabel and getSpan both rely on it. toCode writes the scale
 * code followed by the raw degree numbers.
 */
package app.allevik.theory;

import android.content.Context;

import music.theory.Note;
import text.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class DegreeProgression extends Exercise {
    public Scale scale;
    public ArrayList degrees;

    /**
     * Builds the chord stacked in thirds on the given 1-based scale degree.
     */
    public final Chord getChordAt(int i) {
        // The steps are summed so that the step closing the octave, 12 minus the sum, can fill the
        // extra slot that copyOfRange adds past the end. Each third is two consecutive steps,
        // wrapping with %. With halftones {2,2,1,2,2,2} the padded array is {2,2,1,2,2,2,1}, so
        // degree 1 gives {4,3} and degree 7 gives {3,3}. A degree of 0 makes a negative index and
        // throws.
        var sum = 0;
        for (int halftone : scale.halftones) {
            sum += halftone;
        }
        var intervals = new int[2];
        var newHalftones = Arrays.copyOfRange(scale.halftones, 0, scale.halftones.length + 1);
        newHalftones[newHalftones.length - 1] = 12 - sum;
        intervals[0] = newHalftones[(i - 1) % newHalftones.length] + newHalftones[i % newHalftones.length];
        intervals[1] = newHalftones[(i + 1) % newHalftones.length] + newHalftones[(i + 2) % newHalftones.length];
        return new Chord(intervals);
    }

    @Override
    public final int getOffset() {
        return 3;
    }

    @Override
    public final int getSpan(app.exercise2.Exercise q, boolean above) {
        if (above) {
            // The upward span is the scale's own span plus the upward span of the chord on degree
            // halftones.length + 1, the last degree; the downward span is always 0.
            return scale.getSpan(q, above) + getChordAt(scale.halftones.length + 1).getSpan(q, true);
        }
        return 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof DegreeProgression) {
            DegreeProgression p = (DegreeProgression) o;
            return scale.equals(p.scale) && degrees.equals(p.degrees);
        }
        return false;
    }

    @Override
    public final String toLabel(Context c, app.exercise2.Exercise q, int configuredMode) {
        var sb = "";
        for (Object degree : degrees) {
            Integer i = (Integer) degree;
            var chord = getChordAt(i);
            // Degrees map to Roman numerals up to VIII, so a degree above 8 throws
            // ArrayIndexOutOfBoundsException.
            var labels = new String[]{"I", "II", "III", "IV", "V", "VI", "VII", "VIII"};
            var upperCase = labels[(i - 1)].toUpperCase(Locale.getDefault());
            // A first interval of 3 lowercases the numeral as a minor-third chord, and when the
            // second interval is 6 a marker character is added as well.
            if (chord.intervals[0] == 3 && chord.intervals[1] == 6) {
                sb = MusicUtils.appendTwo(upperCase.toLowerCase(Locale.getDefault()) + "\uFFFD", " - ", StringUtils.newBuilder(sb));
            } else if (chord.intervals[0] == 3) {
                sb = MusicUtils.appendTwo(upperCase.toLowerCase(Locale.getDefault()), " - ", StringUtils.newBuilder(sb));
            } else {
                sb = MusicUtils.appendTwo(upperCase, " - ", StringUtils.newBuilder(sb));
            }
        }
        // The cut of 3 matches the " - " separator added after each numeral.
        return StringUtils.cut(sb, 3, 0);
    }

    @Override
    public final List getNotes(Note base, app.exercise2.Exercise q) {
        return null;
    }

    @Override
    public final String toCode() {
        var sb = "";
        // Degrees [1, 4, 5] give the scale code, then ";1,4,5" once the cut has removed the
        // trailing comma.
        sb = StringUtils.concat(scale.toCode(), ";");
        for (Object degree : degrees) {
            Integer i = (Integer) degree;
            sb = sb + i + ",";
        }
        if (sb.length() > 0) sb = StringUtils.cut(sb, 1, 0);
        return sb;
    }
}
