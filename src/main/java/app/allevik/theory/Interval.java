/*
 * Models an interval exercise as a count of half steps plus a direction, where negative means
 * descending. It maps that pair to localized long and short names, to an Interval2 step used to
 * place notes, and to a signed numeric code. A static table links 0 to 24 half steps to Interval2
 * constants; getSteps reads it, and getNotes uses the result to find the second note above the
 * root. buildName and getShortName pick string resources by the half-step count and fall back to
 * numeric text beyond two octaves. toLabel only decides which decorations buildName adds.
 */
package app.allevik.theory;

import android.content.Context;

import com.calrilia.allevik.R;

import app.exercise3.IntervalExercise;
import resources.DrawableMap;
import text.StringUtils;
import music.theory.Interval2;
import music.theory.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class Interval extends Exercise {

    static {
        new Interval(0);
    }

    /**
     * These constants are built with direction 0, so they are equal only to other intervals with
     * direction 0, and getOffset gives them 2, the same offset as descending ones.
     */
    public static final Interval minor2 = new Interval(1, 0);
    public static final Interval major2 = new Interval(2, 0);
    public static final Interval minor3 = new Interval(3, 0);
    public static final Interval major3 = new Interval(4, 0);
    public static final Interval minor6 = new Interval(8, 0);
    public static final Interval major6 = new Interval(9, 0);
    public static final Interval minor7 = new Interval(10, 0);
    public static final Interval major7 = new Interval(11, 0);

    /**
     * Keyed by absolute half-step count from 0 (unison) to 24 (two octaves). Counts outside that
     * range make get return null, which getSteps then returns or dereferences.
     */
    public static final HashMap<Integer, Interval2> stepsByHalftones = new HashMap<>();

    static {
        stepsByHalftones.put(0, Interval2.PERFECT_UNISON);
        stepsByHalftones.put(1, Interval2.MINOR_SECOND);
        stepsByHalftones.put(2, Interval2.MAJOR_SECOND);
        stepsByHalftones.put(3, Interval2.MINOR_THIRD);
        stepsByHalftones.put(4, Interval2.MAJOR_THIRD);
        stepsByHalftones.put(5, Interval2.PERFECT_FOURTH);
        stepsByHalftones.put(6, Interval2.AUGMENTED_FOURTH);
        stepsByHalftones.put(7, Interval2.PERFECT_FIFTH);
        stepsByHalftones.put(8, Interval2.MINOR_SIXTH);
        stepsByHalftones.put(9, Interval2.MAJOR_SIXTH);
        stepsByHalftones.put(10, Interval2.MINOR_SEVENTH);
        stepsByHalftones.put(11, Interval2.MAJOR_SEVENTH);
        stepsByHalftones.put(12, Interval2.PERFECT_OCTAVE);
        stepsByHalftones.put(13, Interval2.MINOR_NINTH);
        stepsByHalftones.put(14, Interval2.MAJOR_NINTH);
        stepsByHalftones.put(15, Interval2.MINOR_TENTH);
        stepsByHalftones.put(16, Interval2.MAJOR_TENTH);
        stepsByHalftones.put(17, Interval2.PERFECT_ELEVENTH);
        stepsByHalftones.put(18, Interval2.AUGMENTED_ELEVENTH);
        stepsByHalftones.put(19, Interval2.PERFECT_TWELFTH);
        stepsByHalftones.put(20, Interval2.MINOR_THIRTEENTH);
        stepsByHalftones.put(21, Interval2.MAJOR_THIRTEENTH);
        stepsByHalftones.put(22, Interval2.MINOR_FOURTEENTH);
        stepsByHalftones.put(23, Interval2.MAJOR_FOURTEENTH);
        stepsByHalftones.put(24, Interval2.PERFECT_FIFTEENTH);
    }

    /**
     * Never negative when built by the one-argument constructor; the two-argument constructor
     * stores whatever it is given.
     */
    public final int halfTones; // halfSteps

    /**
     * 1 or -1 from the one-argument constructor; the two-argument constructor can store any value,
     * such as the 0 used by the static constants.
     */
    public final int direction;

    /**
     * Splits a signed count into size and sign: -5 becomes halfTones 5 with direction -1, while 0
     * and positive counts get direction 1.
     */
    public Interval(int halfTones) {

        if (halfTones < 0) {
            this.halfTones = -halfTones;
            this.direction = -1;
        } else {
            this.halfTones = halfTones;
            this.direction = 1;
        }
    }

    /**
     * Stores both values as given, with no sign normalization and no range check.
     */
    public Interval(int halfTones, int direction) {
        this.halfTones = halfTones;
        this.direction = direction;
    }

    @Override
    public int getOffset() {
        // Only a positive direction gives offset 1; -1 and 0 both give 2.
        return direction > 0 ? 1 : 2;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Interval) {
            Interval i = (Interval) obj;
            return i.halfTones == halfTones && i.direction == direction;
        }
        return false;
    }

    @Override
    public String toLabel(Context context, app.exercise2.Exercise e, int index) {
        // The two flags are exclusive: the branch below sets at most one of them.
        boolean harmonic = false;
        boolean withDirection = false;

        // Unison and the item at index 0 get the bare name. Otherwise, a harmonic IntervalExercise
        // adds the harmonic marker, and every other case adds a direction word.
        if (halfTones != 0 && index != 0) {
            if (e instanceof IntervalExercise && ((IntervalExercise) e).harmonic) {
                harmonic = true;
            } else {
                withDirection = true;
            }
        }

        return buildName(context, true, withDirection, harmonic);
    }

    @Override
    public List<Note> getNotes(Note root, app.exercise2.Exercise e) {
        List<Note> notes = new ArrayList<>();
        notes.add(root);
        notes.add(getSteps().getNoteAbove(root));
        return notes;
    }

    @Override
    public String toCode() {
        // Signed code: a descending fifth (7, -1) gives "-7", and passing -7 to the one-argument
        // constructor rebuilds halfTones 7 with direction -1.
        return String.valueOf(halfTones * direction);
    }

    @Override
    public int hashCode() {
        // The hash depends only on the signed product, which equal intervals share, so it stays
        // consistent with equals.
        return (halfTones * direction) + "".hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("TEInterval [halfTones=").append(halfTones).append(", direction=");
        return DrawableMap.appendNumber(direction, "]", builder);
    }

    /**
     * The boolean parameter direction shadows the field. Inside, this.direction is the sign, and
     * the parameter only says whether a direction word is wanted.
     */
    public String buildName(Context c, boolean shortForm, boolean direction, boolean harmonic) {

        String name;

        // Counts 0 to 24 select a long-name resource. Larger counts fall back to toCode, so 25
        // half steps descending read as "-25".
        switch (halfTones) {

            case 0:
                name = DrawableMap.appendString(c, R.string.intervals_P1, new StringBuilder(""));
                break;
            case 1:
                name = DrawableMap.appendString(c, R.string.intervals_m2, new StringBuilder(""));
                break;
            case 2:
                name = DrawableMap.appendString(c, R.string.intervals_M2, new StringBuilder(""));
                break;
            case 3:
                name = DrawableMap.appendString(c, R.string.intervals_m3, new StringBuilder(""));
                break;
            case 4:
                name = DrawableMap.appendString(c, R.string.intervals_M3, new StringBuilder(""));
                break;
            case 5:
                name = DrawableMap.appendString(c, R.string.intervals_P4, new StringBuilder(""));
                break;
            case 6:
                name = DrawableMap.appendString(c, R.string.intervals_TT, new StringBuilder(""));
                break;
            case 7:
                name = DrawableMap.appendString(c, R.string.intervals_P5, new StringBuilder(""));
                break;
            case 8:
                name = DrawableMap.appendString(c, R.string.intervals_m6, new StringBuilder(""));
                break;
            case 9:
                name = DrawableMap.appendString(c, R.string.intervals_M6, new StringBuilder(""));
                break;
            case 10:
                name = DrawableMap.appendString(c, R.string.intervals_m7, new StringBuilder(""));
                break;
            case 11:
                name = DrawableMap.appendString(c, R.string.intervals_M7, new StringBuilder(""));
                break;
            case 12:
                name = DrawableMap.appendString(c, R.string.intervals_P8, new StringBuilder(""));
                break;
            case 13:
                name = DrawableMap.appendString(c, R.string.intervals_m9, new StringBuilder(""));
                break;
            case 14:
                name = DrawableMap.appendString(c, R.string.intervals_M9, new StringBuilder(""));
                break;
            case 15:
                name = DrawableMap.appendString(c, R.string.intervals_m10, new StringBuilder(""));
                break;
            case 16:
                name = DrawableMap.appendString(c, R.string.intervals_M10, new StringBuilder(""));
                break;
            case 17:
                name = DrawableMap.appendString(c, R.string.intervals_P11, new StringBuilder(""));
                break;
            case 18:
                name = DrawableMap.appendString(c, R.string.intervals_A11, new StringBuilder(""));
                break;
            case 19:
                name = DrawableMap.appendString(c, R.string.intervals_P12, new StringBuilder(""));
                break;
            case 20:
                name = DrawableMap.appendString(c, R.string.intervals_m13, new StringBuilder(""));
                break;
            case 21:
                name = DrawableMap.appendString(c, R.string.intervals_M13, new StringBuilder(""));
                break;
            case 22:
                name = DrawableMap.appendString(c, R.string.intervals_m14, new StringBuilder(""));
                break;
            case 23:
                name = DrawableMap.appendString(c, R.string.intervals_M14, new StringBuilder(""));
                break;
            case 24:
                name = DrawableMap.appendString(c, R.string.intervals_P15, new StringBuilder(""));
                break;
            default:
                name = "" + toCode();
        }

        // When harmonic is set, the direction word is dropped, so the name never carries both the
        // harmonic marker and a direction.
        direction = direction && !harmonic;

        if (harmonic) {
            name = StringUtils.concat(name, " harm.");
        }

        if (direction) {
            // Only a negative sign reads as descending; 0 and positive directions take the
            // ascending word. shortForm chooses between the short and long resource.
            if (this.direction < 0) {
                if (shortForm) {
                    name = DrawableMap.appendString(c, R.string.interval_descending_short, DrawableMap.builderOf(name, " "));
                } else {
                    name = DrawableMap.appendString(c, R.string.interval_descending_long, DrawableMap.builderOf(name, " "));
                }
            } else {
                if (shortForm) {
                    name = DrawableMap.appendString(c, R.string.interval_ascending_short, DrawableMap.builderOf(name, " "));
                } else {
                    name = DrawableMap.appendString(c, R.string.interval_ascending_long, DrawableMap.builderOf(name, " "));
                }
            }
        }

        return name;
    }

    public Interval2 getSteps() {

        // Looks up the ascending step by absolute count. Only a direction of exactly -1 rebuilds
        // it with the same degree and quality and a third argument of 2; direction 0 keeps the
        // table entry as is.
        Interval2 steps = stepsByHalftones.get(halfTones);

        if (direction == -1) {
            steps = new Interval2(steps.degree, steps.quality, 2);
        }

        return steps;
    }

    /**
     * Uses the same half-step switch as buildName but with short-name resources and no direction
     * or harmonic handling.
     */
    public String getShortName(Context c) {

        String q;

        switch (halfTones) {
            case 0:
                q = DrawableMap.appendString(c, R.string.intervals_short_P1, new StringBuilder(""));
                break;
            case 1:
                q = DrawableMap.appendString(c, R.string.intervals_short_m2, new StringBuilder(""));
                break;
            case 2:
                q = DrawableMap.appendString(c, R.string.intervals_short_M2, new StringBuilder(""));
                break;
            case 3:
                q = DrawableMap.appendString(c, R.string.intervals_short_m3, new StringBuilder(""));
                break;
            case 4:
                q = DrawableMap.appendString(c, R.string.intervals_short_M3, new StringBuilder(""));
                break;
            case 5:
                q = DrawableMap.appendString(c, R.string.intervals_short_P4, new StringBuilder(""));
                break;
            case 6:
                q = DrawableMap.appendString(c, R.string.intervals_short_TT, new StringBuilder(""));
                break;
            case 7:
                q = DrawableMap.appendString(c, R.string.intervals_short_P5, new StringBuilder(""));
                break;
            case 8:
                q = DrawableMap.appendString(c, R.string.intervals_short_m6, new StringBuilder(""));
                break;
            case 9:
                q = DrawableMap.appendString(c, R.string.intervals_short_M6, new StringBuilder(""));
                break;
            case 10:
                q = DrawableMap.appendString(c, R.string.intervals_short_m7, new StringBuilder(""));
                break;
            case 11:
                q = DrawableMap.appendString(c, R.string.intervals_short_M7, new StringBuilder(""));
                break;
            case 12:
                q = DrawableMap.appendString(c, R.string.intervals_short_P8, new StringBuilder(""));
                break;
            case 13:
                q = DrawableMap.appendString(c, R.string.intervals_short_m9, new StringBuilder(""));
                break;
            case 14:
                q = DrawableMap.appendString(c, R.string.intervals_short_M9, new StringBuilder(""));
                break;
            case 15:
                q = DrawableMap.appendString(c, R.string.intervals_short_m10, new StringBuilder(""));
                break;
            case 16:
                q = DrawableMap.appendString(c, R.string.intervals_short_M10, new StringBuilder(""));
                break;
            case 17:
                q = DrawableMap.appendString(c, R.string.intervals_short_P11, new StringBuilder(""));
                break;
            case 18:
                q = DrawableMap.appendString(c, R.string.intervals_short_A11, new StringBuilder(""));
                break;
            case 19:
                q = DrawableMap.appendString(c, R.string.intervals_short_P12, new StringBuilder(""));
                break;
            case 20:
                q = DrawableMap.appendString(c, R.string.intervals_short_m13, new StringBuilder(""));
                break;
            case 21:
                q = DrawableMap.appendString(c, R.string.intervals_short_M13, new StringBuilder(""));
                break;
            case 22:
                q = DrawableMap.appendString(c, R.string.intervals_short_m14, new StringBuilder(""));
                break;
            case 23:
                q = DrawableMap.appendString(c, R.string.intervals_short_M14, new StringBuilder(""));
                break;
            case 24:
                q = DrawableMap.appendString(c, R.string.intervals_short_P15, new StringBuilder(""));
                break;
            default:
                // Beyond two octaves the short name is the bare count with a " halftones" suffix,
                // built by wrapNumber.
                q = DrawableMap.wrapNumber(halfTones, "", " halftones");
        }

        // Only the first pair of carets is processed, and the text between them is wrapped in
        // superscript HTML: "a^b^c" becomes "a<sup><small>b</small></sup>c". A lone caret makes
        // the second indexOf return -1, and substring then throws.
        if (q.contains("^")) {
            int index = q.indexOf("^");
            int end = q.indexOf("^", index + 1);
            String a = q.substring(0, index);
            String b = q.substring(index + 1, end);
            String c2 = q.substring(end + 1);
            q = a + "<sup><small>" + b + "</small></sup>" + c2;
        }

        return q;
    }
}
