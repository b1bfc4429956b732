/*
 * Models a chord as semitone steps between successive tones above a root, plus a voicing (1 close,
 * 2 open, as toString labels them) and an inversion count, and turns it into notes, names and a
 * compact code. getChordTones maps the steps' totals to Interval2 values. getNotes stacks those on
 * a unison, applies inversion through rotateInversion and open voicing, and lifts any tones past
 * the fourth note above the top. Naming runs through getBaseName, which looks up ChordTypes name
 * maps with a copy set to close voicing and root position, so equals and hashCode must agree with
 * those map keys. toCode and parse convert the three fields to and from a semicolon-separated
 * string.
 */
package app.allevik.theory;

import android.content.Context;

import app.util2.AnalyticsTracker;

import arrays.IntArrays;

import app.exercise3.ChordExercise;
import app.exercise3.InversionExercise;

import com.calrilia.allevik.R;

import arrays.ArrayUtils;

import app.exercise2.ExerciseType;
import app.exercise2.Question;

import music.theory.Interval;
import music.theory.Interval2;
import music.theory.Note;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Chord extends Exercise {

    /**
     * Step sizes in semitones, from the root upward; toPrefixSums turns them into totals above the
     * root, which the 13 to 22 cases below read as ninths to thirteenths.
     */
    public final int[] intervals;
    /**
     * Only the value 2 changes getNotes; toString prints 1 as CLOSE and 2 as OPEN.
     */
    public final int voicing;
    /**
     * Number of rounds in which rotateInversion moves the bottom tone up; getInversionName accepts
     * 0 to 3 and throws for any other value.
     */
    public final int inversion;

    /**
     * Defaults to close voicing in root position, the form that ChordTypes name lookups use as
     * keys.
     */
    public Chord(int[] intervals) {
        this(intervals, 1, 0);
    }

    public Chord(int[] intervals, int voicing, int inversion) {
        this.intervals = intervals;
        this.voicing = voicing;
        this.inversion = inversion;
    }

    public final String getFullName(
            Context context, app.exercise2.Exercise exercise, Note keyNote) {
        // Sets close voicing and root position so that the comparisons below, which check all
        // three fields through equals, match whatever this chord's voicing or inversion is.
        Chord key = new Chord(intervals, 1, 0);
        String chordName;
        if (key.equals(ChordTypes.major)) {
            chordName = "";
        } else if (key.equals(ChordTypes.minor)) {
            chordName = "m";
        } else if (key.equals(ChordTypes.diminished)) {
            chordName = "dim";
        } else if (key.equals(ChordTypes.augmented)) {
            chordName = "+";
        } else if (key.equals(ChordTypes.dominant7)) {
            chordName = "7";
        } else if (key.equals(ChordTypes.minor7)) {
            chordName = "m7";
        } else if (key.equals(ChordTypes.major6)) {
            chordName = "6";
        } else if (key.equals(ChordTypes.minor6)) {
            chordName = "m6";
        } else {
            chordName = null;
        }
        // Types outside the eight symbol cases fall back to the name getBaseName builds,
        // extensions included.
        if (chordName == null) {
            chordName = describeWithInversion(context, exercise, 0, false);
        }
        // For example, a minor chord yields the key's pitch class name followed by "m", and a
        // major chord yields the pitch class name alone.
        return keyNote.getPitchClassName() + chordName;
    }

    @Override
    public List getNotes(Note keyNote, app.exercise2.Exercise exercise) {
        // Open voicing changes how inversions are built only for a ChordExercise; the raise at
        // voicing 2 further down applies to any exercise.
        boolean isChordExercise = exercise instanceof ChordExercise;
        boolean isOpenVoicing = isChordExercise && voicing == 2;
        // Holds only the tones above the root; the unison is added as allIntervals[0] below.
        Interval2[] intervalsWithPrime = getChordTones();
        // At most four notes (root plus three tones) take part in inversion and voicing; any
        // further tones are placed afterwards as extras.
        int numNotes = Math.min(intervalsWithPrime.length + 1, 4);
        Interval2[] allIntervals = new Interval2[numNotes];
        Interval2[] chordTones = new Interval2[Math.min(intervalsWithPrime.length, 3)];
        allIntervals[0] = Interval2.PERFECT_UNISON;
        for (int i = 0; i < allIntervals.length - 1; i++) {
            allIntervals[i + 1] = intervalsWithPrime[i];
            chordTones[i] = intervalsWithPrime[i];
        }

        if (inversion > 0) {
            // Triads and chords that are not open-voiced rotate every note, root included; e.g.
            // inversion 1 of [P1, M3, P5] becomes [M3, P5, P1 raised]. Four-note open chords
            // rotate only the upper three.
            if (numNotes == 3 || !isOpenVoicing) {
                allIntervals = rotateInversion(allIntervals);
            } else if (numNotes == 4) {
                // only the upper tones are inverted, the root stays in the bass
                chordTones = rotateInversion(chordTones);
                for (int i = 0; i < chordTones.length; i++) {
                    allIntervals[i + 1] = chordTones[i];
                }
            }
        }

        // The note at index 1 of three, or at index 2 of four, is raised by one moveSteps step,
        // and sorting by semitones then restores bottom-to-top order.
        if (voicing == 2) {
            int i = allIntervals.length == 3 ? 1 : 2;
            allIntervals[i] = allIntervals[i].moveSteps(1);
            Arrays.sort(allIntervals, (a, b) -> Integer.compare(a.getSemitones(), b.getSemitones()));
        }

        // Positive only when there are more than three tones above the root; e.g. five tones with
        // totals [4, 7, 10, 14] give one extra.
        int numExtra = intervalsWithPrime.length + 1 - allIntervals.length;
        if (numExtra > 0) {
            // tones beyond the first four are moved above the highest tone
            Interval2[] extra = new Interval2[numExtra];
            for (int i = 0; i < extra.length; i++) {
                extra[i] = intervalsWithPrime[allIntervals.length + i - 1];
            }
            // Extras shift together, keeping their spacing, until the lowest is not below the
            // current top note; in close root position a 14-semitone ninth over a top of 10 needs
            // no shift.
            while (extra[0].getSemitones() < allIntervals[allIntervals.length - 1].getSemitones()) {
                for (int i = 0; i < extra.length; i++) {
                    extra[i] = extra[i].moveSteps(1);
                }
            }
            // Grows the array to the root plus every tone so that the extras follow the first four
            // notes.
            Interval2[] newIntervals = Arrays.copyOf(allIntervals, intervals.length + 1);
            for (int i = 0; i < extra.length; i++) {
                newIntervals[allIntervals.length + i] = extra[i];
            }
            allIntervals = newIntervals;
        }

        ArrayList notes = new ArrayList();
        for (Interval2 interval : allIntervals) {
            // Each interval is applied to the key note, so the list keeps the bottom-to-top order
            // arranged above.
            notes.add(interval.getNoteAbove(keyNote));
        }
        return notes;
    }

    /**
     * Works on a copy and leaves the caller's array unchanged. Each round raises the bottom
     * interval by moveSteps(1) and appends it after the others shift down, so inversion 0 returns
     * an identical copy.
     */
    public final Interval2[] rotateInversion(Interval2[] intervals) {
        Interval2[] result = Arrays.copyOf(intervals, intervals.length);
        for (int i = 0; i < inversion; i++) {
            Interval2 first = result[0].moveSteps(1);
            for (int j = 0; j < result.length - 1; j++) {
                result[j] = result[j + 1];
            }
            result[result.length - 1] = first;
        }
        return result;
    }

    public final Interval2[] getChordTones() {
        // Sus chords are matched by their step array alone, with voicing and inversion ignored,
        // and get fixed second or fourth plus fifth tones instead of the third-fifth-seventh
        // degrees assigned below.
        Chord sus2 = ChordTypes.sus2;
        if (Arrays.equals(intervals, sus2.intervals)) {
            return new Interval2[]{Interval2.MAJOR_SECOND_ASC, Interval2.PERFECT_FIFTH_ASC};
        }
        Chord sus4 = ChordTypes.sus4;
        if (Arrays.equals(intervals, sus4.intervals)) {
            return new Interval2[]{Interval2.PERFECT_FOURTH_ASC, Interval2.PERFECT_FIFTH_ASC};
        }
        Interval2[] ret = new Interval2[intervals.length];
        int[] semitoneSums = AppUtils.toPrefixSums(intervals);
        // Copies the first three steps, padding with zeros when there are fewer, so only chords
        // whose first three steps equal a sixth chord's get the fixed third, fifth and major-sixth
        // spelling.
        int[] samples = Arrays.copyOf(intervals, 3);
        if (Arrays.equals(samples, ChordTypes.major6.intervals)) {
            ret[0] = Interval2.MAJOR_THIRD_ASC;
            ret[1] = Interval2.PERFECT_FIFTH_ASC;
            ret[2] = Interval2.MAJOR_SIXTH_ASC;
        } else if (Arrays.equals(samples, ChordTypes.minor6.intervals)) {
            ret[0] = Interval2.MINOR_THIRD_ASC;
            ret[1] = Interval2.PERFECT_FIFTH_ASC;
            ret[2] = Interval2.MAJOR_SIXTH_ASC;
        } else {
            // Otherwise the first three tones are read as third, fifth and seventh, each using the
            // Interval constant at ordinal degree minus one with its semitone total; e.g. totals
            // [4, 7, 10] take degrees 3, 5 and 7.
            int[] degrees = {3, 5, 7};
            for (int i = 0; i < Math.min(semitoneSums.length, 3); i++) {
                ret[i] = Interval2.fromDegree(Interval.values()[degrees[i] - 1], semitoneSums[i]);
            }
        }
        // Tones from the fourth onward are classed by total: 13 to 15 as ninth, 16 to 18 as
        // eleventh, 20 to 22 as thirteenth; any other total, such as 19, passes a null degree to
        // fromDegree.
        for (int i = 3; i < semitoneSums.length; i++) {
            Interval degree;
            switch (semitoneSums[i]) {
                case 13:
                case 14:
                case 15:
                    degree = Interval.NINTH;
                    break;
                case 16:
                case 17:
                case 18:
                    degree = Interval.ELEVENTH;
                    break;
                case 20:
                case 21:
                case 22:
                    degree = Interval.THIRTEENTH;
                    break;
                default:
                    degree = null;
            }
            ret[i] = Interval2.fromDegree(degree, semitoneSums[i]);
        }
        return ret;
    }

    @Override
    public String toCode() {
        String intervalsParam = IntArrays.formatIntArray(intervals);
        // Close voicing in root position is written as the bare interval list, which parse reads
        // back with the same defaults; otherwise the voicing index and the inversion follow,
        // separated by semicolons.
        if (voicing == 1 && inversion <= 0) {
            return intervalsParam;
        }
        return new StringBuilder(intervalsParam).append(";").append(ArrayUtils.toIndex(voicing))
                .append(";").append(inversion).toString();
    }

    @Override
    public int hashCode() {
        // Sums the steps, so permutations of the same steps collide, but equal chords always hash
        // the same as equals requires. Integer hashCode is the value itself, so the result is that
        // sum plus the voicing index plus the inversion.
        int hash = 0;
        for (int interval : intervals) {
            hash = hash + interval;
        }
        hash = Integer.valueOf(ArrayUtils.toIndex(voicing)).hashCode() + hash;
        return Integer.valueOf(Integer.valueOf(inversion).hashCode() + hash).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Compares voicing, inversion and every step in order; ChordTypes map lookups rely on
        // this.
        if (o instanceof Chord) {
            Chord other = (Chord) o;
            int[] otherIntervals = other.intervals;
            if (voicing == other.voicing && inversion == other.inversion) {
                if (intervals.length == otherIntervals.length) {
                    for (int i = 0; i < intervals.length; i++) {
                        if (intervals[i] != otherIntervals[i]) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public static Chord parse(String code) {
        // A code with no semicolon gives close voicing in root position. Otherwise parts[1]
        // indexes ArrayUtils.getCodeTable(2) for the voicing and parts[2] is the inversion,
        // mirroring toCode.
        String[] parts = code.split(";");
        int[] intervals = IntArrays.parseIntArray(parts[0]);
        if (parts.length == 1) {
            return new Chord(intervals);
        }
        int voicing = ArrayUtils.getCodeTable(2)[Integer.parseInt(parts[1])];
        int inversion = Integer.parseInt(parts[2]);
        return new Chord(intervals, voicing, inversion);
    }

    @Override
    public String toString() {
        return new StringBuilder("TEChord [intervals=").append(Arrays.toString(intervals))
                .append(", voicing=")
                .append(voicing == 1 ? "CLOSE" : (voicing == 2 ? "OPEN" : "null"))
                .append(", inversion=").append(inversion).append("]").toString();
    }

    @Override
    public int getOffset() {
        // PianoAnswerHandler.resetAnswer reads 1 as scrolling so the key note's left edge sits
        // near the left of the view.
        return 1;
    }

    @Override
    public String getSubtitle(Context context, app.exercise2.Exercise exercise) {
        // Chord exercises show the accessible chord name, inversion exercises show the accessible
        // inversion name, and other exercise types get no subtitle.
        if (exercise.type == ExerciseType.CHORDS) {
            return describeWithInversion(context, exercise, 0, true);
        }
        if (exercise.type == ExerciseType.CHORD_INVERSIONS) {
            return getInversionName(context, true);
        }
        return null;
    }

    @Override
    public String toLabel(Context context, app.exercise2.Exercise exercise, int answerIdx) {
        return describeWithInversion(context, exercise, answerIdx, false);
    }

    @Override
    public String describeWith(Context context, app.exercise2.Exercise exercise, Question question) {
        // Inversion exercises describe the answer by its inversion alone.
        if (exercise instanceof InversionExercise) {
            return getInversionName(context, false);
        }
        return describeWithInversion(context, exercise, 0, false);
    }

    public final String describeWithInversion(
            Context context, app.exercise2.Exercise exercise, int answerIdx, boolean accessible) {
        // In inversion exercises a nonzero answer index appends the inversion name to the chord
        // name; index 0 gives the base name alone.
        if (exercise instanceof InversionExercise && answerIdx != 0) {
            return getBaseName(context, accessible) + " " + getInversionName(context, false);
        }
        return getBaseName(context, accessible);
    }

    public final String getInversionName(Context context, boolean accessible) {
        switch (inversion) {
            case 1:
                return accessible
                        ? context.getString(R.string.chords_position_inv1_accessibility)
                        : context.getString(R.string.chords_position_inv1);
            case 2:
                return accessible
                        ? context.getString(R.string.chords_position_inv2_accessibility)
                        : context.getString(R.string.chords_position_inv2);
            case 3:
                return accessible
                        ? context.getString(R.string.chords_position_inv3_accessibility)
                        : context.getString(R.string.chords_position_inv3);
            case 0:
                return accessible
                        ? context.getString(R.string.chords_position_root_accessibility)
                        : context.getString(R.string.chords_position_root);
            default:
                throw new RuntimeException("Wrong inversion " + inversion);
        }
    }

    public final String getBaseName(Context context, boolean accessible) {
        // Same normalization as getFullName, so name lookups ignore voicing and inversion.
        Chord key = new Chord(intervals, 1, 0);
        Integer nameRes;
        String chordName;
        if (accessible) {
            nameRes = (Integer) ChordTypes.chordAccessibilityNames.get(key);
        } else {
            nameRes = (Integer) ChordTypes.chordNames.get(key);
        }
        chordName = nameRes != null ? context.getString(nameRes.intValue()) : null;

        // If the full step list has no name, i counts down through shorter leading parts until one
        // is named; i then equals that part's length, or 0 if no part matched.
        int i = intervals.length;
        if (chordName == null) {
            // look up the longest known leading part, the rest becomes extensions
            while (chordName == null && --i > 0) {
                int[] subIntervals = new int[i];
                for (int j = 0; j < i; j++) {
                    subIntervals[j] = intervals[j];
                }
                Chord subKey = new Chord(subIntervals);
                if (accessible) {
                    nameRes = (Integer) ChordTypes.chordAccessibilityNames.get(subKey);
                } else {
                    nameRes = (Integer) ChordTypes.chordNames.get(subKey);
                }
                chordName = nameRes != null ? context.getString(nameRes.intValue()) : null;
            }
            if (chordName == null) {
                chordName = "";
            }
            // Each tone past the named part adds a suffix from its total: 13 to 15 give b9, add9
            // and #9; 16 to 18 give b11, add11 and #11; 20 to 22 give b13, add13 and #13; any
            // other total adds nothing.
            int[] semitoneSums = AppUtils.toPrefixSums(intervals);
            for (int k = i; k < semitoneSums.length; k++) {
                switch (semitoneSums[k]) {
                    case 13:
                        chordName = chordName + "(b9)";
                        break;
                    case 14:
                        chordName = chordName + "(add9)";
                        break;
                    case 15:
                        chordName = chordName + "(#9)";
                        break;
                    case 16:
                        chordName = chordName + "(b11)";
                        break;
                    case 17:
                        chordName = chordName + "(add11)";
                        break;
                    case 18:
                        chordName = chordName + "(#11)";
                        break;
                    case 20:
                        chordName = chordName + "(b13)";
                        break;
                    case 21:
                        chordName = chordName + "(add13)";
                        break;
                    case 22:
                        chordName = chordName + "(#13)";
                        break;
                }
            }
            // Folds add-chains into a seventh name: a name with 7, 9, 11 and add13 becomes a 13
            // chord with the add suffixes dropped, and so on down; e.g. "7(add9)" becomes "9".
            // Every "7" in the name is replaced.
            if (chordName.contains("add13") && chordName.contains("7") && chordName.contains("9")
                    && chordName.contains("11")) {
                chordName = chordName.replace("7", "13").replace("(add13)", "")
                        .replace("(add11)", "").replace("(add9)", "");
            } else if (chordName.contains("add11") && chordName.contains("7")
                    && chordName.contains("9")) {
                chordName = chordName.replace("7", "11").replace("(add11)", "")
                        .replace("(add9)", "");
            } else if (chordName.contains("add9") && chordName.contains("7")) {
                chordName = chordName.replace("7", "9").replace("(add9)", "");
            }
            // The name is empty only when no leading part was named and no tone added a suffix;
            // such a chord is reported to analytics and gets a fixed label.
            if (chordName.isEmpty()) {
                AnalyticsTracker.getInstance(context)
                        .reportException(new Exception("Unknown chord " + toString()));
                chordName = "unknown chord";
            }
            return chordName;
        }
        return chordName;
    }

}
