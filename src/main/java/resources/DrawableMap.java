package resources;

import android.content.Context;

import com.calrilia.allevik.R;

import app.allevik.theory.Scale;

/**
 * Text building with resources, and the labels and note ranges of the tonal-exercise options.
 */
public abstract class DrawableMap {

    public static String surround(String a, String b, String c) {
        return a + b + c;
    }

    public static StringBuilder withSeparator(String s, String separator) {
        return new StringBuilder(s).append(separator);
    }

    public static StringBuilder concat(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder builderOf(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder appendSeparated(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder appendPart(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /**
     * Appends the string resource and returns the whole content of the builder.
     */
    public static String appendString(Context context, int resId, StringBuilder sb) {
        return sb.append(context.getString(resId)).toString();
    }

    public static String formatString(Context context, int resId, StringBuilder sb) {
        return appendString(context, resId, sb);
    }

    public static String formatWith(Context context, int resId, StringBuilder sb) {
        return appendString(context, resId, sb);
    }

    public static String formatWithResource(Context context, int resId, StringBuilder sb) {
        return appendString(context, resId, sb);
    }

    /**
     * Appends the number, then the text, and returns the whole content of the builder.
     */
    public static String appendNumber(int n, String s, StringBuilder sb) {
        return sb.append(n).append(s).toString();
    }

    public static String appendPart(int n, String s, StringBuilder sb) {
        return appendNumber(n, s, sb);
    }

    public static String appendCount(int n, String s, StringBuilder sb) {
        return appendNumber(n, s, sb);
    }

    public static String appendToString(int n, String s, StringBuilder sb) {
        return appendNumber(n, s, sb);
    }

    /** The error codes of the sync statistics (app.sync.*SyncStats), by name. */
    public static String groupErrorName(int code) {
        switch (code) {
            case 1: return "FETCH_TIMEOUT";
            case 2: return "FETCH_ERROR";
            default: return String.valueOf(code);
        }
    }

    public static String exerciseErrorName(int code) {
        switch (code) {
            case 1: return "FETCH_TIMEOUT";
            case 2: return "FETCH_ERROR";
            case 4: return "UPDATE_TIMEOUT";
            case 5: return "UPDATE_ERROR";
            case 6: return "ADD_TIMEOUT";
            default: return String.valueOf(code);
        }
    }

    public static String receiveErrorName(int code) {
        switch (code) {
            case 1: return "TIMEOUT";
            case 2: return "ERROR";
            default: return String.valueOf(code);
        }
    }

    public static String sendErrorName(int code) {
        return code == 1 ? "TIMEOUT" : String.valueOf(code);
    }

    public static String wrapNumber(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    /**
     * @param voicing 1 close, 2 open, 3 open and close
     */
    public static int voicingLabelRes(int voicing) {
        switch (voicing) {
            case 1:
                return R.string.chords_voicing_close;
            case 2:
                return R.string.chords_voicing_open;
            default:
                return R.string.chords_voicing_open_and_close;
        }
    }

    /**
     * @param type 1 movable Do, 2 numbers
     */
    public static int getNoteNamesLabel(int type) {
        return type == 1 ? R.string.note_names_movable_do : R.string.note_names_numbers;
    }

    /**
     * @param type 1 cadence, 2 tonic chord, 3 scale, 4 tonic note, 5 none
     */
    public static int getTonalCenterLabel(int type) {
        switch (type) {
            case 1:
                return R.string.tonal_center_cadence;
            case 2:
                return R.string.tonal_center_tonic_chord;
            case 3:
                return R.string.tonal_center_scale;
            case 4:
                return R.string.tonal_center_tonic_note;
            default:
                return R.string.tonal_center_none;
        }
    }

    /**
     * @return how many semitones the tonal-centre sound of the given type reaches above the tonic
     */
    public static int getRangeAbove(int tonalCenter, Scale scale) {
        switch (tonalCenter) {
            case 1: // cadence: I IV V I in close position over the tonic
            case 2: // tonic chord up to the octave
                return 12;
            case 3: // the scale up to the octave
                int sum = 0;
                for (int step : scale.halftones) {
                    sum += step;
                }
                return Math.max(sum, 12);
            default:
                return 0;
        }
    }

    /**
     * @return how many semitones the tonal-centre sound of the given type reaches below the tonic
     */
    public static int getRangeBelow(int tonalCenter, Scale scale) {
        // the cadence has its dominant bass a fourth below the tonic
        return tonalCenter == 1 ? 5 : 0;
    }

    public static int lowOffset(int tonalCenter, Scale scale) {
        return getRangeBelow(tonalCenter, scale);
    }

    public static int highOffset(int tonalCenter, Scale scale) {
        return getRangeAbove(tonalCenter, scale);
    }

    /**
     * @return the key part of a custom interval song field: 1 the name, 2 the note, 3 the hint
     */
    public static String nameFor(int part) {
        switch (part) {
            case 1:
                return "NAME";
            case 2:
                return "NOTE";
            default:
                return "HINT";
        }
    }

    /**
     * @param range statistics range 1 last 7 days, 2 last 30 days, 3 last 90 days, 4 all
     * @return its label as a string resource
     */
    public static int rangeLabel(int range) {
        switch (range) {
            case 1:
                return R.string.stats_date_range_7_days;
            case 2:
                return R.string.stats_date_range_30_days;
            case 3:
                return R.string.stats_date_range_90_days;
            default:
                return R.string.stats_date_range_all;
        }
    }
}
