/*
 * Converts comma-separated text to int or interval arrays and back. Parsing splits on commas and
 * converts each piece, formatting joins with commas, and the short-named methods only delegate.
 */
package arrays;

import java.util.List;

import music.theory.Interval2;

/**
 * Text forms of int lists ("4,3") and interval lists ("M3,P5") used in exercise parameters.
 */
public abstract class IntArrays {

    /**
     * Pieces are not trimmed, so "4, 3" throws NumberFormatException on " 3". An empty string
     * splits into one empty piece, which also throws.
     */
    public static int[] parseIntArray(String s) {
        String[] parts = s.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    public static int[] parse(String s) {
        return parseIntArray(s);
    }

    public static int[] parseInts(String s) {
        return parseIntArray(s);
    }

    /**
     * A comma goes before every value except the first, so {4,3} gives "4,3" and an empty array
     * gives "".
     */
    public static String formatIntArray(int[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static String join(int[] values) {
        return formatIntArray(values);
    }

    public static Interval2 parseInterval(String s) {
        return Interval2.parse(0, s);
    }

    /**
     * Each piece goes to parseInterval unchanged, so spaces around commas reach Interval2.parse.
     */
    public static Interval2[] parseIntervals(String s) {
        String[] parts = s.split(",");
        Interval2[] intervals = new Interval2[parts.length];
        for (int i = 0; i < parts.length; i++) {
            intervals[i] = parseInterval(parts[i]);
        }
        return intervals;
    }

    /**
     * Each interval is written with toSymbol(true), and an empty list gives "".
     */
    public static String formatIntervals(List<Interval2> intervals) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < intervals.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(intervals.get(i).toSymbol(true));
        }
        return sb.toString();
    }

    public static String listToString(List<Interval2> intervals) {
        return formatIntervals(intervals);
    }
}
