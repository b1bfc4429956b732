/*
 * Static conversions between the app's integer codes and musical values: accidental symbols,
 * duration symbols and names, semitone offsets, major-scale offsets and note letters, most of them
 * keyed by the index that ArrayUtils.toIndex returns. The other methods are small helpers. They
 * forward to Scales.addScale, put two chord entries into a map, append strings to a StringBuilder,
 * or fold one value into a running hash. No method keeps state. Out-of-range codes throw
 * everywhere except getDurationSymbol, which returns null.
 */
package app.allevik.theory;

import android.content.Context;

import com.calrilia.allevik.R;

import arrays.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class MusicUtils {

    /**
     * Indices 0 to 8 run from four flats to four sharps with "n" in the middle, matching the -4 to
     * 4 that toSemitoneOffset returns for the same index.
     */
    public static final String getAccidentalSymbol(int alteration) {
        switch (ArrayUtils.toIndex(alteration)) {
            case 0:
                return "bbbb";
            case 1:
                return "bbb";
            case 2:
                return "bb";
            case 3:
                return "b";
            case 4:
                return "n";
            case 5:
                return "#";
            case 6:
                return "##";
            case 7:
                return "###";
            case 8:
                return "####";
            default:
                throw new RuntimeException();
        }
    }

    /**
     * The result is the input plus five, so -4 gives 1, 0 gives 5 and 4 gives 9; any input outside
     * -4 to 4 throws IllegalArgumentException.
     */
    public static int toScaleDegree(int semitonesInIntervals) {
        switch (semitonesInIntervals) {
            case -4:
                return 1;
            case -3:
                return 2;
            case -2:
                return 3;
            case -1:
                return 4;
            case 0:
                return 5;
            case 1:
                return 6;
            case 2:
                return 7;
            case 3:
                return 8;
            case 4:
                return 9;
            default:
                throw new IllegalArgumentException("wrong semitones " + semitonesInIntervals);
        }
    }

    /**
     * Indices 0 to 8 each map to one letter, in the same order as getDurationName's resources,
     * from large down to thirty-second; any other index returns null.
     */
    public static final String getDurationSymbol(int noteDuration) {
        switch (ArrayUtils.toIndex(noteDuration)) {
            case 0:
                return "a";
            case 1:
                return "l";
            case 2:
                return "b";
            case 3:
                return "w";
            case 4:
                return "h";
            case 5:
                return "q";
            case 6:
                return "e";
            case 7:
                return "s";
            case 8:
                return "t";
            default:
                return null;
        }
    }

    /**
     * The result is the index minus four; e.g. index 3, which getAccidentalSymbol shows as "b",
     * gives -1.
     */
    public static final int toSemitoneOffset(int accidental) {
        switch (ArrayUtils.toIndex(accidental)) {
            case 0:
                return -4;
            case 1:
                return -3;
            case 2:
                return -2;
            case 3:
                return -1;
            case 4:
                return 0;
            case 5:
                return 1;
            case 6:
                return 2;
            case 7:
                return 3;
            case 8:
                return 4;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Semitones above the tonic for each major-scale degree: indices 0 to 6 give 0, 2, 4, 5, 7, 9
     * and 11, so index 4 gives 7.
     */
    public static final int getMajorScaleOffset(int degree) {
        switch (ArrayUtils.toIndex(degree)) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 5;
            case 4:
                return 7;
            case 5:
                return 9;
            case 6:
                return 11;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Uses the same index order as getDurationSymbol; indices outside 0 to 8 leave the resource id
     * at 0.
     */
    public static final String getDurationName(int noteDuration, Context context) {
        int labelStringRes;
        switch (ArrayUtils.toIndex(noteDuration)) {
            case 0:
                labelStringRes = R.string.note_duration_large;
                break;
            case 1:
                labelStringRes = R.string.note_duration_long;
                break;
            case 2:
                labelStringRes = R.string.note_duration_breve;
                break;
            case 3:
                labelStringRes = R.string.note_duration_whole;
                break;
            case 4:
                labelStringRes = R.string.note_duration_half;
                break;
            case 5:
                labelStringRes = R.string.note_duration_quarter;
                break;
            case 6:
                labelStringRes = R.string.note_duration_eight;
                break;
            case 7:
                labelStringRes = R.string.note_duration_sixteenth;
                break;
            case 8:
                labelStringRes = R.string.note_duration_thirtysecond;
                break;
            default:
                labelStringRes = 0;
                break;
        }
        return context.getString(labelStringRes);
    }

    /**
     * Passes the arguments to Scales.addScale in a different order, second before first, then
     * returns result unchanged.
     */
    public static Integer addToList(int first, ArrayList list, Scale repository, int second, int result) {
        Scales.addScale(list, repository, second, first);
        return result;
    }

    /**
     * Returns the builder's whole contents after appending, not just the two strings.
     */
    public static String appendTwo(String str, String str2, StringBuilder sb) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    /**
     * Produces str, then the number, then str2.
     */
    public static StringBuilder newBuilder(String str, String str2, long value) {
        return new StringBuilder(str).append(value).append(str2);
    }

    /**
     * The two ints are autoboxed as the values for the two chord keys; HashMap.put overwrites a
     * key that is already present.
     */
    public static void putPair(int first, HashMap map, Chord chord, int second, Chord chord2) {
        map.put(chord, first);
        map.put(chord2, second);
    }

    public static void appendAll(StringBuilder sb, String str, String str2, String str3, String str4) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        sb.append(str4);
    }

    /**
     * hashFloat, hashLong and hashBoolean each add one value's hash to the running hash and
     * multiply, the usual step of a field-by-field hashCode; e.g. hash 1, multiplier 31 and false
     * give (1237 + 1) * 31.
     */
    public static int hashFloat(float value, int hash, int multiplier) {
        return (Float.hashCode(value) + hash) * multiplier;
    }

    public static int hashLong(int hash, int multiplier, long value) {
        return (Long.hashCode(value) + hash) * multiplier;
    }

    public static int hashBoolean(int hash, int multiplier, boolean value) {
        return (Boolean.hashCode(value) + hash) * multiplier;
    }

    /**
     * Handles codes 1 to 9; for any other code, throw null raises a NullPointerException.
     */
    public static String getAlignmentName(int alignment) {
        switch (alignment) {
            case 1:
                return "NONE";
            case 2:
                return "LEFT";
            case 3:
                return "TOP";
            case 4:
                return "RIGHT";
            case 5:
                return "BOTTOM";
            case 6:
                return "BASELINE";
            case 7:
                return "CENTER";
            case 8:
                return "CENTER_X";
            case 9:
                return "CENTER_Y";
            default:
                throw null;
        }
    }

    /**
     * Values 1 to 7 give the natural note letters C to B; any other value raises a
     * NullPointerException through throw null.
     */
    public static String getNoteLetter(int note) {
        switch (note) {
            case 1:
                return "C";
            case 2:
                return "D";
            case 3:
                return "E";
            case 4:
                return "F";
            case 5:
                return "G";
            case 6:
                return "A";
            case 7:
                return "B";
            default:
                throw null;
        }
    }
}
