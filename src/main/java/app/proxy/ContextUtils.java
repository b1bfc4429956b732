package app.proxy;

import java.util.List;

import music.theory.Interval;
import music.theory.Interval2;
import music.theory.Scale;
import music.theory.ScaleTable;

/**
 * Conversions between the semitone steps of a scale ("2,2,1,...") and its spelled intervals.
 */
public abstract class ContextUtils {

    /**
     * @param halftones the semitone steps between the degrees of a scale, the root not included
     * @return the intervals of the degrees above the root; spelled as in ScaleTable when the scale
     *         is registered there, else seven-tone scales by degree and others by size
     */
    public static Interval2[] toIntervals(int[] halftones) {
        int[] sums = new int[halftones.length];
        int sum = 0;
        for (int i = 0; i < halftones.length; i++) {
            sum += halftones[i];
            sums[i] = sum;
        }
        for (Scale scale : ScaleTable.allScales) {
            if (scale.intervals.length == sums.length && matches(scale.intervals, sums)) {
                return scale.intervals.clone();
            }
        }
        // semitones within the octave -> degree (0 = unison)
        int[] degreeBySize = {0, 1, 1, 2, 2, 3, 3, 4, 5, 5, 6, 6};
        Interval2[] intervals = new Interval2[sums.length];
        for (int i = 0; i < sums.length; i++) {
            int degree = sums.length == 6 ? i + 1 : degreeBySize[sums[i] % 12] + 7 * (sums[i] / 12);
            intervals[i] = Interval2.fromDegree(Interval.values()[degree], sums[i]);
        }
        return intervals;
    }

    private static boolean matches(Interval2[] intervals, int[] sums) {
        for (int i = 0; i < sums.length; i++) {
            if (intervals[i].getSemitones() != sums[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the semitone steps between the degrees, e.g. "2,2,1,2,2,2" for major
     */
    public static String encodeScale(Scale scale) {
        StringBuilder sb = new StringBuilder();
        int previous = 0;
        for (int i = 0; i < scale.intervals.length; i++) {
            int semitones = scale.intervals[i].getSemitones();
            if (i > 0) {
                sb.append(",");
            }
            sb.append(semitones - previous);
            previous = semitones;
        }
        return sb.toString();
    }

    public static boolean listsEqual(List a, List b) {
        return a.equals(b);
    }
}
