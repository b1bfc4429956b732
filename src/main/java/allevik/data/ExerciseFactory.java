/*
 * Builds the app's built-in exercise catalog as DBExercise rows, and migrates stored chord and
 * scale parameters to a newer encoding. Static tables of clef sets, interval arrays and scale
 * lists are filled at class load in source order, and the add methods read them when they encode
 * parameters. Each add method appends rows to a caller-supplied list through createExercise, which
 * sets only the name, type ordinal, parameter string, order and minimum-stars value and fixes
 * every other column. A parameter string is either a literal or the toCode() values of theory
 * objects joined with "I" behind a semicolon-separated prefix. updateExerciseParams runs apart
 * from the builders: it reads existing CHORDS and SCALES rows, rewrites their parameters and
 * writes them back.
 */
package allevik.data;

import android.content.Context;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.exercise2.CommonParams;
import app.exercise2.ExerciseType;

import app.exercise3.ChordScaleIntervalExercise;
import app.exercise3.IntervalListExercise;
import app.exercise3.RhythmExercise;

import app.allevik.theory.ChordTypes;
import app.allevik.theory.Exercise;
import app.allevik.theory.MusicUtils;

import app.allevik.theory.Scales;

import music.theory.ChordTable;
import music.theory.ChordType;
import music.theory.Clef;
import music.theory.Interval;
import music.theory.Interval2;
import music.theory.Scale;
import music.theory.ScaleTable;

import text.StringUtils;
import resources.DrawableMap;

/**
 * Abstract and made only of static members, so it serves as a holder of shared tables and builder
 * methods and is never instantiated.
 */
public abstract class ExerciseFactory {

    // parameter sets that are constructed but not kept
    static {
        // Java runs this block before the field initializers below because static initializers
        // execute in source order. Each CommonParams built here is discarded, so the block has an
        // effect only through what the constructor itself does.
        new CommonParams(0,0, new Clef[]{Clef.TREBLE});
        new CommonParams(0,0, new Clef[]{Clef.BASS});
        new CommonParams(1,1, new Clef[]{Clef.BASS});
        new CommonParams(3,3, new Clef[]{Clef.BASS});
        new CommonParams(1,1, new Clef[]{Clef.ALTO});
        new CommonParams(1,1, new Clef[]{Clef.TREBLE, Clef.BASS});
        new CommonParams(1,1, new Clef[]{Clef.TREBLE, Clef.BASS, Clef.ALTO});
    }

    /**
     * The shared parameter sets from here on go to the ChordScaleIntervalExercise encoders. Each
     * pairs two integers with the clefs the exercise may use. trebleClef and trebleClefTriple
     * differ only in that integer pair, 1,1 versus 3,3.
     */
    public static final CommonParams trebleClef = new CommonParams(1,1, new Clef[]{Clef.TREBLE});
    public static final CommonParams trebleClefTriple = new CommonParams(3,3, new Clef[]{Clef.TREBLE});

    /**
     * grandStaffPair and grandStaffTriple share the treble-and-bass clef pair and differ only in
     * the integer pair, 2,2 versus 3,3.
     */
    public static final CommonParams grandStaffPair= new CommonParams(2,2, new Clef[]{Clef.TREBLE, Clef.BASS});
    public static final CommonParams grandStaffTriple = new CommonParams(3,3, new Clef[]{Clef.TREBLE, Clef.BASS});

    public static final CommonParams threeClefTriple = new CommonParams(3,3, new Clef[]{Clef.TREBLE, Clef.BASS, Clef.ALTO});

    /**
     * Nine clefs. addTheoryScaleExercises and addTheoryChordExercises each declare a local
     * variable of the same name with a different set, SUBBASS in place of SOPRANO, and that local
     * shadows this field. Only addTheoryIntervalExercises reads this field.
     */
    public static final CommonParams allClefs = new CommonParams(3,3, new Clef[]{Clef.TREBLE, Clef.BASS, Clef.ALTO, Clef.BARITONE_C, Clef.BARITONE_F, Clef.FRENCH_VIOLIN, Clef.TENOR, Clef.SOPRANO, Clef.MEZZO_SOPRANO});

    /**
     * Interval kinds fed to IntervalListExercise.encodeIntervalKinds. The arrays grow from two
     * entries to four to all eight steps, in step with the rising order values in
     * addTheoryIntervalNumberExercises.
     */
    public static final Interval[] secondsAndThirds = new Interval[] {Interval.SECOND, Interval.THIRD};
    /**
     * Holds the four steps SECOND, THIRD, FOURTH and FIFTH, so it contains both entries of
     * secondsAndThirds plus two more.
     */
    public static final Interval[] fourthsAndFifths = new Interval[] {Interval.SECOND, Interval.THIRD, Interval.FOURTH, Interval.FIFTH};
    public static final Interval[] allIntervalSteps = new Interval[] {Interval.UNISON, Interval.SECOND, Interval.THIRD, Interval.FOURTH, Interval.FIFTH, Interval.SIXTH, Interval.SEVENTH, Interval.OCTAVE};

    /**
     * smallIntervals is the first six entries of basicIntervals. basicIntervals adds sixths and
     * sevenths. advancedIntervals adds augmented and diminished forms and the perfect octave, 21
     * entries in all.
     */
    public static final Interval2[] smallIntervals = new Interval2[] {Interval2.MINOR_SECOND, Interval2.MAJOR_SECOND, Interval2.MINOR_THIRD, Interval2.MAJOR_THIRD, Interval2.PERFECT_FOURTH, Interval2.PERFECT_FIFTH };
    public static final Interval2[] basicIntervals = new Interval2[] {Interval2.MINOR_SECOND, Interval2.MAJOR_SECOND, Interval2.MINOR_THIRD, Interval2.MAJOR_THIRD, Interval2.PERFECT_FOURTH, Interval2.PERFECT_FIFTH,
            Interval2.MINOR_SIXTH, Interval2.MAJOR_SIXTH, Interval2.MINOR_SEVENTH, Interval2.MAJOR_SEVENTH
    };
    /**
     * Ordered by interval number and, within each number, from smallest to largest. The encoders
     * receive the entries in this order.
     */
    public static final Interval2[] advancedIntervals = new Interval2[] { Interval2.MINOR_SECOND, Interval2.MAJOR_SECOND, Interval2.AUGMENTED_SECOND, Interval2.DIMINISHED_THIRD, Interval2.MINOR_THIRD, Interval2.MAJOR_THIRD, Interval2.AUGMENTED_THIRD,
            Interval2.DIMINISHED_FOURTH, Interval2.PERFECT_FOURTH, Interval2.AUGMENTED_FOURTH, Interval2.DIMINISHED_FIFTH, Interval2.PERFECT_FIFTH, Interval2.AUGMENTED_FIFTH,
            Interval2.DIMINISHED_SIXTH, Interval2.MINOR_SIXTH, Interval2.MAJOR_SIXTH, Interval2.AUGMENTED_SIXTH, Interval2.DIMINISHED_SEVENTH, Interval2.MINOR_SEVENTH, Interval2.MAJOR_SEVENTH, Interval2.PERFECT_OCTAVE };

    /**
     * Built at class load by indexing ScaleTable lists: majorScales at 1 to 5 and pentatonicScales
     * at 4. majorScales must therefore hold at least six entries and pentatonicScales at least
     * five. Otherwise get throws and class initialization fails with ExceptionInInitializerError.
     * The array has ten entries.
     */
    public static final Scale[] scaleTypes = new Scale[] {
            ScaleTable.majorType, (Scale) ScaleTable.majorScales.get(1), (Scale) ScaleTable.majorScales.get(2), (Scale) ScaleTable.majorScales.get(3), (Scale) ScaleTable.majorScales.get(4), (Scale) ScaleTable.majorScales.get(5),
            ScaleTable.melodicMinorType, ScaleTable.harmonicMinorType, ScaleTable.pentatonicType, (Scale) ScaleTable.pentatonicScales.get(4)
    };

    /**
     * These three lists are public and mutable and are filled once by the static block below.
     * Callers turn them into arrays with toArray, which copies the contents as they stand at that
     * moment.
     */
    public static final ArrayList<Scale> exoticScales = new ArrayList<>(); // without modes
    public static final ArrayList<Scale> majorMinorModes = new ArrayList<>();
    public static final ArrayList<Scale> allModes = new ArrayList<>();

    static {
        // This block runs after the three list fields above are initialised, because static
        // initializers run top to bottom. If it were moved above them, it would call add on null.
        exoticScales.add(ScaleTable.neapolitanType);exoticScales.add(ScaleTable.neapolitanMinorType);
        exoticScales.add(ScaleTable.doubleHarmonicType);exoticScales.add(ScaleTable.harmonicMajorType);exoticScales.add(ScaleTable.hungarianType);
        exoticScales.add(ScaleTable.wholeToneType);
        exoticScales.add(ScaleTable.wholeToneHalftoneType);

        // addAll on an ArrayList keeps duplicates, so an entry present in more than one mode
        // family appears once per family.
        majorMinorModes.addAll(ScaleTable.majorScales);
        majorMinorModes.addAll(ScaleTable.melodicMinorScales);
        majorMinorModes.addAll(ScaleTable.harmonicMinorScales);

        // Takes only the pentatonic, neapolitan, neapolitan-minor and hungarian families. The
        // whole-tone, double harmonic and harmonic major types in exoticScales have no mode lists
        // added here.
        allModes.addAll(ScaleTable.pentatonicScales);
        allModes.addAll(ScaleTable.neapolitanScales);
        allModes.addAll(ScaleTable.neapolitanMinorScales);
        allModes.addAll(ScaleTable.hungarianScales);
    }

    /**
     * Varargs front end for joinSeparatedList. Arrays.asList wraps the argument array without
     * copying it, and calling with no exercises returns the empty string.
     */
    public static String joinSeparated(String separator, Exercise... exercises) {
        return joinSeparatedList(separator, Arrays.asList(exercises));
    }

    // joins the codes with the separator, without a trailing separator
    public static String joinSeparatedList(String separator, List<? extends Exercise> exercises) {
        // Appends each code followed by the separator, then trims the last separator. Example:
        // codes "A" and "B" with "I" build "AIBI", length 4, and substring(0, 3) returns "AIB". An
        // empty list leaves s empty, so the trim is skipped. Empty codes still add their
        // separators: two empty codes give "II", trimmed to "I".
        String s = "";
        for(Exercise exercise : exercises) {
            s += exercise.toCode() + separator;
        }
        if(!s.isEmpty()) {
            return s.substring(0, s.length() - separator.length());
        } else return s;
    }

    /**
     * Group 0 adds all four blocks, 1 to 4 add one block each, and any other value adds nothing.
     * Each row gets the same number as both order and minStars. The numbers run 6 to 44 without
     * gaps, so each block continues the previous block's numbering.
     */
    public static void addIntervalExercisesForGroup(int group, ArrayList<DBExercise> exercises) {
        // INTERVALS and SING_INTERVAL rows come in pairs that share a comma list and consecutive
        // numbers. The INTERVALS parameters carry one more leading semicolon field than the
        // SING_INTERVAL ones, as in "0;0;3,4" and "0;3,4".
        if(group == 0 || group == 1) {
            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;0;3,4", 6, 6));
            exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;3,4", 7, 7));

            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;0;1,2", 8, 8));
            exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;1,2", 9, 9));

            exercises.add(createExercise(null, ExerciseType.MELODIES, "4;4;0", 10, 10));

            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;0;0,1,2,3,4,5,7,12", 11, 11));
            exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;0,1,2,3,4,5,7,12", 12, 12));
            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;0;8,9", 13, 13));
            exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;8,9", 14, 14));
            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;0;10,11", 15, 15));
            exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;10,11", 16, 16));
            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;0;6,8,9", 17, 17));
            exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;6,8,9", 18, 18));
            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;1;1,2,3,4,5,6,7,8,9,10,11,12", 19, 19));
            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;0;1,2,3,4,5,6,7,8,9,10,11,12", 20, 20));
            exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;1,2,3,4,5,6,7,8,9,10,11,12", 21, 21));
        }

        // Group 2 uses numbers 22 to 33. The second CHORDS row repeats the first CHORDS row's list
        // with middle field 1 instead of 0.
        if(group == 0 || group == 2) {
            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;1;3,4", 22, 22));
            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;1;6,7,8", 23, 23));
            // Chords in a CHORDS list are separated by "I", the separator joinSeparated uses for
            // chord codes elsewhere. The CHORD_INVERSIONS row that follows has one prefix field
            // fewer.
            exercises.add(createExercise(null, ExerciseType.CHORDS, "0;0;4,3I3,4I3,3I4,4", 24, 24));
            exercises.add(createExercise(null, ExerciseType.CHORD_INVERSIONS, "0;4,3I3,4I3,3", 25, 25));
            exercises.add(createExercise(null, ExerciseType.CHORDS, "0;1;4,3I3,4I3,3I4,4", 26, 26));
            exercises.add(createExercise(null, ExerciseType.CHORDS, "0;0;4,3,3I4,3,4", 27, 27));
            exercises.add(createExercise(null, ExerciseType.CHORDS, "0;0;3,4,3I3,4,4", 28, 28));
            exercises.add(createExercise(null, ExerciseType.CHORDS, "0;0;3,3,4I3,3,3I4,4,3", 29, 29));
            exercises.add(createExercise(null, ExerciseType.CHORDS, "0;0;4,3,3I4,3,4I3,4,3I3,4,4I3,3,4I3,3,3I4,4,3", 30, 30));
            // These MELODIES rows end in 1 or -1, where the MELODIES rows in groups 1 and 4 end in
            // 0.
            exercises.add(createExercise(null, ExerciseType.MELODIES, "2;3,4,5;1", 31, 31));
            exercises.add(createExercise(null, ExerciseType.MELODIES, "2;3,4,5;-1", 32, 32));
            exercises.add(createExercise(null, ExerciseType.MELODIES, "2;3,4;1", 33, 33));
        }

        // Group 3 uses numbers 34 to 42. It mixes single-value SING_INTERVAL lists with INTERVALS
        // lists whose values go up to 19.
        if(group == 0 || group == 3) {
            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;0;5,7,12", 34, 34));
            exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;0", 35, 35));
            exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;12", 36, 36));
            exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;5,7,12", 37, 37));
            exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;6", 38, 38));

            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;1;1,2,3,4,5,6,7", 39, 39));
            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;0;13,14,15,16,17,18,19", 40, 40));
            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;1;13,14,15,16,17,18,19", 41, 41));

            exercises.add(createExercise(null, ExerciseType.CHORDS, "0;0;4,3I3,4", 42, 42));
        }

        if(group == 0 || group == 4) {
            exercises.add(createExercise(null, ExerciseType.MELODIES, "2;4;0", 43, 43));

            exercises.add(createExercise(null, ExerciseType.INTERVALS, "0;0;1,2,3,4,5,7,12", 44, 44));
        }
    }

    /**
     * Each row has a display name, a null minStars and orders 1 to 4. The clef set and interval
     * array widen row by row, and the last row pairs advancedIntervals with the nine-clef field
     * allClefs.
     */
    public static void addTheoryIntervalExercises(ArrayList<DBExercise> exercises) {
        exercises.add(createExercise("Small intervals", ExerciseType.THEORY_INTERVALS_IDENT, ChordScaleIntervalExercise.encodeIntervals(trebleClef, smallIntervals, 0), 1, null));
        exercises.add(createExercise("Basic intervals", ExerciseType.THEORY_INTERVALS_IDENT, ChordScaleIntervalExercise.encodeIntervals(trebleClefTriple, basicIntervals, 1), 2, null));
        exercises.add(createExercise("Advanced intervals I", ExerciseType.THEORY_INTERVALS_IDENT, ChordScaleIntervalExercise.encodeIntervals(trebleClefTriple, advancedIntervals, 2), 3, null));
        exercises.add(createExercise("Advanced intervals II", ExerciseType.THEORY_INTERVALS_IDENT, ChordScaleIntervalExercise.encodeIntervals(allClefs, advancedIntervals, 2), 4, null));
    }

    /**
     * Same row shape with null names. Rows 3 and 4 pass 1 as the second encodeIntervalKinds
     * argument, where rows 1 and 2 pass 0.
     */
    public static void addTheoryIntervalNumberExercises(ArrayList<DBExercise> exercises) {
        exercises.add(createExercise(null, ExerciseType.THEORY_INTERVAL_NUMBERS_IDENT, IntervalListExercise.encodeIntervalKinds(secondsAndThirds, 0), 1, null));
        exercises.add(createExercise(null, ExerciseType.THEORY_INTERVAL_NUMBERS_IDENT, IntervalListExercise.encodeIntervalKinds(fourthsAndFifths, 0), 2, null));
        exercises.add(createExercise(null, ExerciseType.THEORY_INTERVAL_NUMBERS_IDENT, IntervalListExercise.encodeIntervalKinds(fourthsAndFifths, 1), 3, null));
        exercises.add(createExercise(null, ExerciseType.THEORY_INTERVAL_NUMBERS_IDENT, IntervalListExercise.encodeIntervalKinds(allIntervalSteps, 1), 4, null));
    }

    public static void addTheoryScaleExercises(ArrayList<DBExercise> exercises) {
        // This local set shadows the static allClefs field: it lists SUBBASS instead of SOPRANO,
        // and the "all clefs" scale rows below use it.
        CommonParams allClefs = new CommonParams(3,3, new Clef[]{Clef.TREBLE, Clef.BASS, Clef.ALTO, Clef.MEZZO_SOPRANO, Clef.BARITONE_C, Clef.BARITONE_F, Clef.FRENCH_VIOLIN, Clef.TENOR, Clef.SUBBASS});

        // Orders run 1, 2, 4, 5, 6, 7, and every row passes null for minStars.
        exercises.add(createExercise("Scales basic", ExerciseType.THEORY_SCALES_IDENT, ChordScaleIntervalExercise.encodeScales(trebleClef, scaleTypes), 1, null));
        exercises.add(createExercise("Scales basic - more clefs", ExerciseType.THEORY_SCALES_IDENT, ChordScaleIntervalExercise.encodeScales(threeClefTriple, scaleTypes), 2, null));

        // toArray with an empty Scale array makes the list allocate a new Scale array of its exact
        // size. The encoder receives that snapshot, not the list.
        exercises.add(createExercise("Exotic scales", ExerciseType.THEORY_SCALES_IDENT, ChordScaleIntervalExercise.encodeScales(grandStaffPair, exoticScales.toArray(new Scale[] {})), 4, null));

        exercises.add(createExercise("Major/minor modes", ExerciseType.THEORY_SCALES_IDENT, ChordScaleIntervalExercise.encodeScales(grandStaffPair, majorMinorModes.toArray(new Scale[] {})), 5, null));
        exercises.add(createExercise("Major/minor modes - all clefs", ExerciseType.THEORY_SCALES_IDENT, ChordScaleIntervalExercise.encodeScales(allClefs, majorMinorModes.toArray(new Scale[] {})), 6, null));

        exercises.add(createExercise("Exotic scale modes - all clefs", ExerciseType.THEORY_SCALES_IDENT, ChordScaleIntervalExercise.encodeScales(allClefs, allModes.toArray(new Scale[] {})), 7, null));
    }

    public static void addTheoryChordExercises(ArrayList<DBExercise> exercises) {
        // The same nine-clef set as in addTheoryScaleExercises, declared again because locals do
        // not carry across methods. Editing one does not change the other.
        CommonParams allClefs = new CommonParams(3,3, new Clef[]{Clef.TREBLE, Clef.BASS, Clef.ALTO, Clef.MEZZO_SOPRANO, Clef.BARITONE_C, Clef.BARITONE_F, Clef.FRENCH_VIOLIN, Clef.TENOR, Clef.SUBBASS});

        // Wrapped by unmodifiableList around a fresh ArrayList, so encodeChords cannot change the
        // list it is given.
        List<ChordType> triads = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(ChordTable.major, ChordTable.minor, ChordTable.augmented, ChordTable.diminished)));
        List<ChordType> sevenths = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(ChordTable.dominant7, ChordTable.major7, ChordTable.minor7, ChordTable.minorMajor7, ChordTable.augmented7, ChordTable.augmentedMajor7, ChordTable.diminished7, ChordTable.halfDiminished7, ChordTable.minorMajor7Flat5, ChordTable.dominant7Flat5)));
        // Eighteen chord types: the four triads, then the ten sevenths in the same order as the
        // sevenths list, then sus2, sus4, major6 and minor6.
        List<ChordType> common7thsAndExprienced =
                Collections.unmodifiableList(new ArrayList<>(Arrays.asList(ChordTable.major, ChordTable.minor, ChordTable.augmented, ChordTable.diminished, ChordTable.dominant7, ChordTable.major7, ChordTable.minor7,
                        ChordTable.minorMajor7, ChordTable.augmented7, ChordTable.augmentedMajor7, ChordTable.diminished7, ChordTable.halfDiminished7, ChordTable.minorMajor7Flat5, ChordTable.dominant7Flat5, ChordTable.sus2, ChordTable.sus4, ChordTable.major6, ChordTable.minor6
                )));

        // The plain rows pass 2 as the last encodeChords argument and the "with inversions" rows
        // pass 3. The last two rows use the 18-type list, first with grandStaffTriple and then
        // with the local nine-clef set.
        exercises.add(createExercise("Triads", ExerciseType.THEORY_CHORDS_IDENT, ChordScaleIntervalExercise.encodeChords(trebleClef, triads, 2), 1, null));
        exercises.add(createExercise("Triads with inversions", ExerciseType.THEORY_CHORDS_IDENT, ChordScaleIntervalExercise.encodeChords(trebleClef, triads, 3), 2, null));
        exercises.add(createExercise("Sevenths", ExerciseType.THEORY_CHORDS_IDENT, ChordScaleIntervalExercise.encodeChords(trebleClef, sevenths, 2), 3, null));
        exercises.add(createExercise("Sevenths with inversions", ExerciseType.THEORY_CHORDS_IDENT, ChordScaleIntervalExercise.encodeChords(grandStaffTriple, sevenths, 3), 4, null));
        exercises.add(createExercise("Triads, 7ths, 6ths and suspended", ExerciseType.THEORY_CHORDS_IDENT, ChordScaleIntervalExercise.encodeChords(grandStaffTriple, common7thsAndExprienced, 3), 5, null));
        exercises.add(createExercise("Triads, 7ths, 6ths and suspended - all clefs", ExerciseType.THEORY_CHORDS_IDENT, ChordScaleIntervalExercise.encodeChords(allClefs, common7thsAndExprienced, 3), 6, null));
    }

    /**
     * Nine rows with orders 1 to 9 and no minStars. The lists take the same form as the
     * SING_INTERVAL rows in addIntervalExercisesForGroup, ending with the full twelve-value list.
     */
    public static void addSingIntervalExercises(ArrayList<DBExercise> exercises) {
        exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;1,2", 1, null));
        exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;3,4", 2, null));
        exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;1,2,3,4", 3, null));

        exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;5,7", 4, null));
        exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;1,2,3,4,5,7", 5, null));

        exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;8,9", 6, null));
        exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;10,11", 7, null));
        exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;6,8,9,10,11", 8, null));

        exercises.add(createExercise(null, ExerciseType.SING_INTERVAL, "0;1,2,3,4,5,6,7,8,9,10,11,12", 9, null));
    }

    /**
     * Each row passes one scale's code and a semicolon suffix to MusicUtils.appendTwo with a fresh
     * StringBuilder. joinSeparated with a single scale returns just that code, so no "I" appears.
     */
    public static void addSolfegeNoteExercises(ArrayList<DBExercise> exercises) {
        exercises.add(createExercise(null, ExerciseType.SOLFEGE_NOTE, MusicUtils.appendTwo(joinSeparated("I", Scales.majorScale), ";1,3,5", new StringBuilder()), 0, null));
        exercises.add(createExercise(null, ExerciseType.SOLFEGE_NOTE, MusicUtils.appendTwo(joinSeparated("I", Scales.majorScale), ";1,2,3,4,5", new StringBuilder()), 1, null));
        exercises.add(createExercise(null, ExerciseType.SOLFEGE_NOTE, MusicUtils.appendTwo(joinSeparated("I", Scales.majorScale), ";1,2,3,4,5,6,7", new StringBuilder()), 2, null));

        // Scales.majorScales.get(5) is the same entry that updateExerciseParams substitutes for
        // the "AOL" token. The rows with orders 3, 4 and 6 use it instead of Scales.majorScale,
        // and their lists carry "-1" tokens.
        exercises.add(createExercise(null, ExerciseType.SOLFEGE_NOTE, MusicUtils.appendTwo(joinSeparated("I", (Exercise) Scales.majorScales.get(5)), ";1,3-1,5", new StringBuilder()), 3, null));
        exercises.add(createExercise(null, ExerciseType.SOLFEGE_NOTE, MusicUtils.appendTwo(joinSeparated("I", (Exercise) Scales.majorScales.get(5)), ";1,2,3-1,4,5", new StringBuilder()), 4, null));

        // This list interleaves "+1" tokens between the plain tokens 1 to 7.
        exercises.add(createExercise(null, ExerciseType.SOLFEGE_NOTE, MusicUtils.appendTwo(joinSeparated("I", Scales.majorScale), ";1,1+1,2,2+1,3,4,4+1,5,5+1,6,6+1,7", new StringBuilder()), 5, null));
        exercises.add(createExercise(null, ExerciseType.SOLFEGE_NOTE, MusicUtils.appendTwo(joinSeparated("I", (Exercise) Scales.majorScales.get(5)), ";1,2,3-1,4,5,6-1,7-1", new StringBuilder()), 6, null));
    }

    /**
     * Mirrors addSolfegeNoteExercises row for row, with the same scale, comma list and order. Each
     * row appends one more field: 3, 5 or 7.
     */
    public static void addSolfegeMelodyExercises(ArrayList<DBExercise> exercises) {
        exercises.add(createExercise(null, ExerciseType.SOLFEGE_MELODY, MusicUtils.appendTwo(joinSeparated("I", Scales.majorScale), ";1,3,5;3", new StringBuilder()), 0, null));
        exercises.add(createExercise(null, ExerciseType.SOLFEGE_MELODY, MusicUtils.appendTwo(joinSeparated("I", Scales.majorScale), ";1,2,3,4,5;3", new StringBuilder()), 1, null));
        exercises.add(createExercise(null, ExerciseType.SOLFEGE_MELODY, MusicUtils.appendTwo(joinSeparated("I", Scales.majorScale), ";1,2,3,4,5,6,7;5", new StringBuilder()), 2, null));

        exercises.add(createExercise(null, ExerciseType.SOLFEGE_MELODY, MusicUtils.appendTwo(joinSeparated("I", (Exercise) Scales.majorScales.get(5)), ";1,3-1,5;3", new StringBuilder()), 3, null));
        exercises.add(createExercise(null, ExerciseType.SOLFEGE_MELODY, MusicUtils.appendTwo(joinSeparated("I", (Exercise) Scales.majorScales.get(5)), ";1,2,3-1,4,5;3", new StringBuilder()), 4, null));

        exercises.add(createExercise(null, ExerciseType.SOLFEGE_MELODY, MusicUtils.appendTwo(joinSeparated("I", Scales.majorScale), ";1,1+1,2,2+1,3,4,4+1,5,5+1,6,6+1,7;7", new StringBuilder()), 5, null));
        exercises.add(createExercise(null, ExerciseType.SOLFEGE_MELODY, MusicUtils.appendTwo(joinSeparated("I", (Exercise) Scales.majorScales.get(5)), ";1,2,3-1,4,5,6-1,7-1;5", new StringBuilder()), 6, null));
    }

    /**
     * Only name, type, params, order and minStars vary; every other constructor argument is fixed,
     * and the first is null. The type is stored as its ordinal, so reordering or inserting
     * ExerciseType constants changes which type existing stored rows decode to. Every method in
     * this class except addIntervalExercisesForGroup passes null for minStars.
     */
    public static DBExercise createExercise(String name, ExerciseType type, String params, Integer order, Integer minStars) {
        return new DBExercise(null, name,
                type.ordinal(),
                0,
                params,
                order,
                0,
                "",
                0,
                null, null,
                -1L,
                0,
                null,
                minStars,
                0,
                0L,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Builds four code strings once and reuses each for two rows: the "I" row with prefix "0;0;"
     * and the "II" row with prefix "2;1;". Orders run 1 to 9.
     */
    public static void addChordExercises(ArrayList<DBExercise> exercises) {
        String majorMinor = joinSeparated("I", ChordTypes.major, ChordTypes.minor);
        String triads = joinSeparated("I", ChordTypes.major, ChordTypes.minor, ChordTypes.augmented, ChordTypes.diminished);
        String sevenths = joinSeparated("I", ChordTypes.dominant7, ChordTypes.major7, ChordTypes.minor7, ChordTypes.diminished7);
        // The same ten seventh types, in the same order, as the sevenths list in
        // addTheoryChordExercises, here taken from ChordTypes.
        String commonSevenths =
                joinSeparated("I", ChordTypes.dominant7, ChordTypes.major7, ChordTypes.minor7, ChordTypes.minorMajor7,
                        ChordTypes.augmented7, ChordTypes.augmentedMajor7, ChordTypes.diminished7, ChordTypes.halfDiminished7,
                        ChordTypes.minorMajor7Flat5, ChordTypes.dominant7Flat5);

        exercises.add(createExercise("Major and minor I", ExerciseType.CHORDS, StringUtils.prepend("0;0;", majorMinor), 1, null));
        exercises.add(createExercise("Major and minor II", ExerciseType.CHORDS, StringUtils.prepend("2;1;", majorMinor), 2, null));

        exercises.add(createExercise("Triads I", ExerciseType.CHORDS, StringUtils.prepend("0;0;", triads), 3, null));
        exercises.add(createExercise("Triads II", ExerciseType.CHORDS, StringUtils.prepend("2;1;", triads), 4, null));

        exercises.add(createExercise("Basic 7ths I", ExerciseType.CHORDS, StringUtils.prepend("0;0;", sevenths), 5, null));
        exercises.add(createExercise("Basic 7ths II", ExerciseType.CHORDS, StringUtils.prepend("2;1;", sevenths), 6, null));

        exercises.add(createExercise("Advanced 7ths I", ExerciseType.CHORDS, StringUtils.prepend("0;0;", commonSevenths), 7, null));
        exercises.add(createExercise("Advanced 7ths II", ExerciseType.CHORDS, StringUtils.prepend("2;1;", commonSevenths), 8, null));

        // Written as a literal rather than from ChordTypes codes: five comma lists joined by "I"
        // behind the "0;0;" prefix.
        String extendedChords = "0;0;4,3,3,5I4,4,2,3I4,3,3,4,7I4,3,3,10I4,3,3,11";
        exercises.add(createExercise("Extended chords", ExerciseType.CHORDS, extendedChords, 9, null));

    }

    /**
     * The "X" rows go through DrawableMap.surround. They separate chords within a progression by
     * "," and progressions by "I", and end in ";2". The "Y" rows prepend "Y", separate single
     * chords by "I" and end in ";2;4". Orders run 1 to 7.
     */
    public static void addChordProgressionExercises(ArrayList<DBExercise> exercises) {
        // joinSeparated is given a single scale, so the "," separator never appears and the result
        // is that scale's code alone.
        String scaleSymbols = joinSeparated(",", Scales.majorScale);
        // The index-5 entry used as the minor scale elsewhere in this class. Only the "Random
        // triads in minor" row uses it.
        String aminor = joinSeparated(",", (Exercise) Scales.majorScales.get(5));
        // Two progressions of three chords each. The ";2" ending is already part of this suffix,
        // whereas the other two "X" rows append ";2" after surround returns.
        String arg1 = DrawableMap.surround("X", scaleSymbols, ";M2/m3P5,P5/M3P5,P1/M3P5IP4/M3P5,P5/M3P5,P1/M3P5;2");
        exercises.add(createExercise("Two simple progressions", ExerciseType.CHORD_PROGRESSIONS, arg1, 1, null));
        // Three chords separated by "I", followed by the two trailing fields ";2;4".
        exercises.add(createExercise("Random basic triads", ExerciseType.CHORD_PROGRESSIONS, StringUtils.prepend("Y", scaleSymbols) + ";P1/M3P5IP4/M3P5IP5/M3P5" + ";2;4", 2, null));

        exercises.add(createExercise("Common chord progressions", ExerciseType.CHORD_PROGRESSIONS,
                DrawableMap.surround("X", scaleSymbols, ";m6/M3P5m7,P5/M3P5m7,P1/M3P5M7IM2/m3P5m7,m7/M3P5m7,P1/M3P5M7IP4/M3P5M7,m7/M3P5m7,P1/M3P5M7IM2/m3P5m7,P5/M3P5m7,P1/M3P5M7IP4/M3P5M7,P5/M3P5m7,P1/M3P5M7") + ";2", 3, null));
        exercises.add(createExercise("Random triads", ExerciseType.CHORD_PROGRESSIONS, StringUtils.prepend("Y", scaleSymbols) + ";P1/M3P5IM2/m3P5IM3/m3P5IP4/M3P5IP5/M3P5IM6/m3P5IM7/m3d5" + ";2;4", 4, null));
        exercises.add(createExercise("Random sevenths", ExerciseType.CHORD_PROGRESSIONS, StringUtils.prepend("Y", scaleSymbols) + ";P1/M3P5M7IM2/m3P5m7IM3/m3P5m7IP4/M3P5M7IP5/M3P5m7IM6/m3P5m7IM7/m3d5m7" + ";2;4", 5, null));

        exercises.add(createExercise("Random triads in minor", ExerciseType.CHORD_PROGRESSIONS, StringUtils.prepend("Y", aminor) + ";P1/M3P5IM2/m3d5Im3/M3P5IP4/m3P5IP5/m3P5Im6/M3P5Im7/M3P5" + ";2;4", 6, null));

        exercises.add(createExercise("Common turnarounds", ExerciseType.CHORD_PROGRESSIONS,
                DrawableMap.surround("X", scaleSymbols, ";P1/M3P5M7,M6/M3P5m7,M2/M3P5m7,P5/M3P5m7IP1/M3P5M7,m3/M3P5m7,m6/M3P5m7,m2/M3P5m7IP1/M3P5M7,m3/M3P5M7,m6/M3P5M7,m2/M3P5M7IP1/M3P5M7,m3/M3P5m7,M2/M3P5m7,m2/M3P5m7IP1/M3P5M7,m3/M3P5m7,m6/M3P5M7,m2/M3P5m7IP1/M3P5M7,P4/M3P5M7,M2/m3P5m7,P5/M3P5m7IM3/M3P5m7,M6/M3P5m7,M2/M3P5m7,P5/M3P5m7IP1/M3P5M7,M6/m3P5m7,M2/m3P5m7,P5/M3P5m7IP1/M3P5M7,m3/m3d5m7,M2/m3P5m7,P5/M3P5m7"
        ) + ";2", 7, null));
    }

    /**
     * Seven rows with orders 10 to 70 in steps of ten. The order argument sets their placement,
     * not the order of the variable names. Each buildParams call takes two arrays of duration
     * symbols, some with "." appended, and an integer.
     */
    public static void addRhythmExercises(ArrayList<DBExercise> exercises) {
        // params1 is the only set with an empty second array.
        String params1 = RhythmExercise.buildParams(new String[]{MusicUtils.getDurationSymbol(5), MusicUtils.getDurationSymbol(6)}, new String[]{}, 2);
        exercises.add(createExercise(null, ExerciseType.RHYTHM_DICTATION, params1, 10, null));
        String params4 = RhythmExercise.buildParams(new String[]{MusicUtils.getDurationSymbol(5), MusicUtils.getDurationSymbol(6)}, new String[]{MusicUtils.getDurationSymbol(5), MusicUtils.getDurationSymbol(6)}, 2);
        exercises.add(createExercise(null, ExerciseType.RHYTHM_DICTATION, params4, 20, null));
        // Extends params4's first array with the same two symbols suffixed by "." and keeps
        // params4's second array.
        String params2 = RhythmExercise.buildParams(new String[]{MusicUtils.getDurationSymbol(5), MusicUtils.getDurationSymbol(6), MusicUtils.getDurationSymbol(5) + ".", MusicUtils.getDurationSymbol(6) + "."},
                new String[]{MusicUtils.getDurationSymbol(5), MusicUtils.getDurationSymbol(6)}, 2);
        exercises.add(createExercise(null, ExerciseType.RHYTHM_DICTATION, params2, 30, null));

        // From here the symbols come from 6, 7 and 8 and the integer drops from 2 to 1. Each later
        // row widens the first array, and params8 finally gives both arrays the same five symbols.
        String params5 = RhythmExercise.buildParams(new String[]{MusicUtils.getDurationSymbol(6), MusicUtils.getDurationSymbol(7)}, new String[]{MusicUtils.getDurationSymbol(6), MusicUtils.getDurationSymbol(7)}, 1);
        exercises.add(createExercise(null, ExerciseType.RHYTHM_DICTATION, params5, 40, null));
        String params6 = RhythmExercise.buildParams(new String[]{MusicUtils.getDurationSymbol(6), MusicUtils.getDurationSymbol(7), MusicUtils.getDurationSymbol(8)},
                new String[]{MusicUtils.getDurationSymbol(6), MusicUtils.getDurationSymbol(7), MusicUtils.getDurationSymbol(8)}, 1);
        exercises.add(createExercise(null, ExerciseType.RHYTHM_DICTATION, params6, 50, null));
        String params3 = RhythmExercise.buildParams(new String[]{MusicUtils.getDurationSymbol(6), MusicUtils.getDurationSymbol(7), MusicUtils.getDurationSymbol(8),
                        MusicUtils.getDurationSymbol(6) + ".", MusicUtils.getDurationSymbol(7) + "."},
                new String[]{MusicUtils.getDurationSymbol(6), MusicUtils.getDurationSymbol(7), MusicUtils.getDurationSymbol(8)}, 1);
        exercises.add(createExercise(null, ExerciseType.RHYTHM_DICTATION, params3, 60, null));

        String params8 = RhythmExercise.buildParams(new String[]{MusicUtils.getDurationSymbol(6), MusicUtils.getDurationSymbol(7), MusicUtils.getDurationSymbol(8),
                        MusicUtils.getDurationSymbol(6) + ".", MusicUtils.getDurationSymbol(7) + "."},
                new String[]{MusicUtils.getDurationSymbol(6), MusicUtils.getDurationSymbol(7), MusicUtils.getDurationSymbol(8),
                        MusicUtils.getDurationSymbol(6) + ".", MusicUtils.getDurationSymbol(7) + "."}, 1);
        exercises.add(createExercise(null, ExerciseType.RHYTHM_DICTATION, params8, 70, null));
    }

    public static void addScaleExercises(ArrayList<DBExercise> exercises) {
        // Five individual scales, including the index-5 major-mode entry. Every row in this method
        // uses the "0;" prefix and orders 0 to 4.
        String majorinor = joinSeparated("I", Scales.majorScale, Scales.harmonicMajorScale, (Exercise) Scales.majorScales.get(5), Scales.melodicMinorScale, Scales.harmonicMinorScale);
        exercises.add(createExercise("Basic scales", ExerciseType.SCALES, StringUtils.prepend("0;", majorinor), 0, null));
        // joinSeparatedList joins every scale of the family with "I", so this row covers the whole
        // major-mode list.
        String major = joinSeparatedList("I", Scales.majorScales);
        exercises.add(createExercise("Major modes", ExerciseType.SCALES, StringUtils.prepend("0;", major), 1, null));
        String melodicMinor = joinSeparatedList("I", Scales.melodicMinorScales);
        exercises.add(createExercise("Melodic minor modes", ExerciseType.SCALES, StringUtils.prepend("0;", melodicMinor), 2, null));
        String harmonicMinor = joinSeparatedList("I", Scales.harmonicMinorScales);
        exercises.add(createExercise("Harmonic minor modes", ExerciseType.SCALES, StringUtils.prepend("0;", harmonicMinor), 3, null));
        String harmonicMajor = joinSeparatedList("I", Scales.harmonicMajorScales);
        exercises.add(createExercise("Harmonic major modes", ExerciseType.SCALES, StringUtils.prepend("0;", harmonicMajor), 4, null));
    }

    /**
     * The single-chord rows and the "I" rows use prefix "0;", and the "II" rows use "1;". This
     * sevenths list has eight types, leaving out diminished7 and dominant7Flat5 from the ten in
     * addChordExercises.
     */
    public static void addChordInversionExercises(ArrayList<DBExercise> exercises) {
        // With a single chord, joinSeparated returns only that chord's code.
        String major = joinSeparated("I", ChordTypes.major);
        String minor = joinSeparated("I", ChordTypes.minor);
        String triads = joinSeparated("I", ChordTypes.major, ChordTypes.minor, ChordTypes.diminished);
        String sevenths = joinSeparated("I", ChordTypes.dominant7, ChordTypes.major7, ChordTypes.minor7, ChordTypes.minorMajor7, ChordTypes.augmented7, ChordTypes.augmentedMajor7, ChordTypes.halfDiminished7, ChordTypes.minorMajor7Flat5);
        exercises.add(createExercise("Major", ExerciseType.CHORD_INVERSIONS, StringUtils.prepend("0;", major), 1, null));
        exercises.add(createExercise("Minor", ExerciseType.CHORD_INVERSIONS, StringUtils.prepend("0;", minor), 2, null));

        exercises.add(createExercise("Triads I", ExerciseType.CHORD_INVERSIONS, StringUtils.prepend("0;", triads), 3, null));
        exercises.add(createExercise("Triads II", ExerciseType.CHORD_INVERSIONS, StringUtils.prepend("1;", triads), 4, null));

        exercises.add(createExercise("7ths I", ExerciseType.CHORD_INVERSIONS, StringUtils.prepend("0;", sevenths), 5, null));
        exercises.add(createExercise("7ths II", ExerciseType.CHORD_INVERSIONS, StringUtils.prepend("1;", sevenths), 6, null));
    }

    /**
     * Literal four-field strings. The first field is 1 except in the two rows ordered 4, which use
     * 0.
     */
    public static void addTonalMelodyExercises(ArrayList<DBExercise> exercises) {
        exercises.add(createExercise(null, ExerciseType.TONAL_MELODIES, "1;4;2;2", 0, null));
        exercises.add(createExercise(null, ExerciseType.TONAL_MELODIES, "1;4;4;2", 1, null));

        exercises.add(createExercise(null, ExerciseType.TONAL_MELODIES, "1;5;5;4", 2, null));
        exercises.add(createExercise(null, ExerciseType.TONAL_MELODIES, "1;5;7;4", 3, null));

        exercises.add(createExercise(null, ExerciseType.TONAL_MELODIES, "0;4;4;4", 4, null));
        exercises.add(createExercise(null, ExerciseType.TONAL_MELODIES, "0;5;7;4", 4, null));

        exercises.add(createExercise(null, ExerciseType.TONAL_MELODIES, "1;7;7;5", 5, null));
        exercises.add(createExercise(null, ExerciseType.TONAL_MELODIES, "1;7;12;5", 6, null));
    }

    /**
     * Rewrites the params of every CHORDS and SCALES row returned by queryExercises, from comma
     * lists of named tokens to the "I"-separated code form the add methods build. The rows are
     * edited in memory first and written only by the two updateInTx calls at the end, so nothing
     * is saved if a replacement throws.
     */
    public static void updateExerciseParams(Context context, DBExerciseDao dao) {
        // Both reads go through the ExerciseDatabase instance for the context. The writes go
        // through the dao argument.
        List<DBExercise> chord_exercises = ExerciseDatabase.getInstance(context).queryExercises(ExerciseType.CHORDS, true, true, null);
        List<DBExercise> scale_exercises = ExerciseDatabase.getInstance(context).queryExercises(ExerciseType.SCALES, true, true, null);

        for(DBExercise exercise : chord_exercises) {
            // Commas become "I" first so old lists match the joinSeparated layout. After that, the
            // order of replacements matters because String.replace substitutes every plain
            // occurrence. "HDIM7" must come before "DIM7", or it would become "H" plus the
            // diminished7 code; "DIM7" must come before "DIM", and "MAJ7" and "MIN7" before "MAJ"
            // and "MIN".
            String newParams = exercise.getParams().replace(",", "I")
                    .replace("DOM7", ChordTypes.dominant7.toCode())
                    .replace("MAJ7", ChordTypes.major7.toCode())
                    .replace("MIN7", ChordTypes.minor7.toCode())
                    .replace("HDIM7", ChordTypes.halfDiminished7.toCode())
                    .replace("DIM7", ChordTypes.diminished7.toCode())
                    .replace("AUG", ChordTypes.augmented.toCode())
                    .replace("DIM", ChordTypes.diminished.toCode())
                    .replace("MAJ", ChordTypes.major.toCode())
                    .replace("MIN", ChordTypes.minor.toCode())
                    .replace("SUS2", ChordTypes.sus2.toCode())
                    .replace("SUS4", ChordTypes.sus4.toCode())
                    ;
            // setParams changes only the in-memory object. The change reaches storage through
            // updateInTx below.
            exercise.setParams(newParams);
        }

        for(DBExercise exercise : scale_exercises) {
            // The fully qualified cast is needed because the imported name Scale refers to
            // music.theory.Scale. ION maps to Scales.majorScale and the other tokens to
            // majorScales indices 1 to 6, so that list needs seven entries. No token contains
            // another, so their order does not matter here.
            String newParams = exercise.getParams().replace(",", "I")
                    .replace("ION", Scales.majorScale.toCode())
                    .replace("AOL", ((app.allevik.theory.Scale) Scales.majorScales.get(5)).toCode())
                    .replace("DOR", ((app.allevik.theory.Scale) Scales.majorScales.get(1)).toCode())
                    .replace("PHR", ((app.allevik.theory.Scale) Scales.majorScales.get(2)).toCode())
                    .replace("LYD", ((app.allevik.theory.Scale) Scales.majorScales.get(3)).toCode())
                    .replace("MIX", ((app.allevik.theory.Scale) Scales.majorScales.get(4)).toCode())
                    .replace("LOC", ((app.allevik.theory.Scale) Scales.majorScales.get(6)).toCode())
                    ;
            exercise.setParams(newParams);
        }

        // Each list is written by its own updateInTx call, so the chord rows can already be saved
        // when the scale update then fails.
        dao.updateInTx(chord_exercises);
        dao.updateInTx(scale_exercises);
    }
}
