/*
 * Builds a table of scale modes once, when the class loads. Each family type lists its intervals
 * above the root. addScale rotates that list to the requested starting degree and re-expresses
 * every interval relative to the new first degree. It rejects a repeated scale or a reused name
 * resource, then records the result in the shared maps and lists. Those static fields are declared
 * above the static block because initializers run in textual order, and every addScale call writes
 * into them.
 */
package music.theory;

import com.calrilia.allevik.R;

import java.util.ArrayList;
import java.util.HashMap;

import static music.theory.Interval.UNISON;
import static music.theory.Interval2.*;
import static music.theory.IntervalQuality.PERFECT;

/**
 * Declared abstract and holding only static members, so it serves as a holder of tables rather
 * than as an object.
 */
public abstract class ScaleTable {
    /**
     * Each type lists intervals above the root without the unison. addScale prepends the unison,
     * so these six intervals give seven degrees and seven modes.
     */
    public static final Scale majorType = new Scale(new Interval2[]{
            MAJOR_SECOND,
            MAJOR_THIRD,
            PERFECT_FOURTH,
            PERFECT_FIFTH,
            MAJOR_SIXTH,
            MAJOR_SEVENTH
    });

    public static final Scale melodicMinorType = new Scale(new Interval2[]{
            MAJOR_SECOND,
            MINOR_THIRD,
            PERFECT_FOURTH,
            PERFECT_FIFTH,
            MAJOR_SIXTH,
            MAJOR_SEVENTH
    });

    public static final Scale harmonicMinorType = new Scale(new Interval2[]{
            MAJOR_SECOND,
            MINOR_THIRD,
            PERFECT_FOURTH,
            PERFECT_FIFTH,
            MINOR_SIXTH,
            MAJOR_SEVENTH
    });

    public static final Scale harmonicMajorType = new Scale(new Interval2[]{
            MAJOR_SECOND,
            MAJOR_THIRD,
            PERFECT_FOURTH,
            PERFECT_FIFTH,
            MINOR_SIXTH,
            MAJOR_SEVENTH
    });

    public static final Scale neapolitanType = new Scale(new Interval2[]{
            MINOR_SECOND,
            MINOR_THIRD,
            PERFECT_FOURTH,
            PERFECT_FIFTH,
            MAJOR_SIXTH,
            MAJOR_SEVENTH
    });

    public static final Scale neapolitanMinorType = new Scale(new Interval2[]{
            MINOR_SECOND,
            MINOR_THIRD,
            PERFECT_FOURTH,
            PERFECT_FIFTH,
            MINOR_SIXTH,
            MAJOR_SEVENTH
    });

    public static final Scale doubleHarmonicType = new Scale(new Interval2[]{
            MINOR_SECOND,
            MAJOR_THIRD,
            PERFECT_FOURTH,
            PERFECT_FIFTH,
            MINOR_SIXTH,
            MAJOR_SEVENTH
    });

    public static final Scale hungarianType = new Scale(new Interval2[]{
            AUGMENTED_SECOND,
            MAJOR_THIRD,
            AUGMENTED_FOURTH,
            PERFECT_FIFTH,
            MAJOR_SIXTH,
            MINOR_SEVENTH
    });

    /**
     * Only four intervals, so addScale sees five degrees and the static block registers modes 1 to
     * 5 for it.
     */
    public static final Scale pentatonicType = new Scale(new Interval2[]{
            MAJOR_SECOND,
            MAJOR_THIRD,
            PERFECT_FIFTH,
            MAJOR_SIXTH
    });

    /**
     * Five intervals give six degrees; only mode 1 of this type is registered below.
     */
    public static final Scale wholeToneType = new Scale(new Interval2[]{
            MAJOR_SECOND,
            MAJOR_THIRD,
            AUGMENTED_FOURTH,
            MINOR_SIXTH,
            MINOR_SEVENTH
    });

    /**
     * Seven intervals give eight degrees, one more than the seven-note types; only modes 1 and 2
     * are registered below.
     */
    public static final Scale wholeToneHalftoneType = new Scale(new Interval2[]{
            MAJOR_SECOND,
            MINOR_THIRD,
            PERFECT_FOURTH,
            DIMINISHED_FIFTH,
            MINOR_SIXTH,
            MAJOR_SIXTH,
            MAJOR_SEVENTH
    });

    /**
     * Maps each generated scale to its short-name string resource id. addScale also uses it to
     * reject a scale that was already added and a short-name id used twice.
     */
    public static final HashMap<Scale, Integer> scaleNames = new HashMap<>();
    /**
     * Maps each scale to its long-name resource id. These ids are checked for reuse apart from
     * short names, so the same id may appear once in each map.
     */
    public static final HashMap<Scale, Integer> scaleLongNames = new HashMap<>();
    /**
     * Holds a text key only for calls with a non-null key, which in the static block is mode 1 of
     * each type.
     */
    public static final HashMap<Scale, String> scaleKeys = new HashMap<>();
    /**
     * Holds every scale in registration order, across all families, including those whose family
     * list is local to the static block.
     */
    public static final ArrayList<Scale> allScales = new ArrayList<>();
    /**
     * Public family lists, each filled by the static block with the modes of one type in mode
     * order.
     */
    public static final ArrayList<Scale> majorScales = new ArrayList<>();
    public static final ArrayList<Scale> melodicMinorScales = new ArrayList<>();
    public static final ArrayList<Scale> harmonicMinorScales = new ArrayList<>();
    public static final ArrayList<Scale> neapolitanScales = new ArrayList<>();
    public static final ArrayList<Scale> neapolitanMinorScales = new ArrayList<>();
    public static final ArrayList<Scale> hungarianScales = new ArrayList<>();
    public static final ArrayList<Scale> pentatonicScales = new ArrayList<>();

    static {
        // These family lists are local. Their scales reach the outside only through allScales and
        // the name and key maps.
        ArrayList<Scale> harmonicMajorScales = new ArrayList<>();
        ArrayList<Scale> doubleHarmonicScales = new ArrayList<>();
        ArrayList<Scale> wholeToneScales = new ArrayList<>();

        // Maps each type to its list of modes. It is local to the static block and has no entry
        // for either whole-tone type.
        HashMap<Scale, ArrayList<Scale>> scaleMap = new HashMap<>();

        // Where the long and short text are the same, the same resource id is passed for both;
        // each id may still appear only once per map.
        addScale(majorScales, majorType, 1, R.string.scale_major_1, R.string.scale_major_1, "major");
        addScale(majorScales, majorType, 2, R.string.scale_major_2, R.string.scale_major_2, null);
        addScale(majorScales, majorType, 3, R.string.scale_major_3, R.string.scale_major_3, null);
        addScale(majorScales, majorType, 4, R.string.scale_major_4, R.string.scale_major_4, null);
        addScale(majorScales, majorType, 5, R.string.scale_major_5, R.string.scale_major_5, null);
        // Mode 6 has its own long-name resource, so scaleLongNames and scaleNames hold different
        // ids for it.
        addScale(majorScales, majorType, 6, R.string.scale_major_6_long, R.string.scale_major_6, null);
        addScale(majorScales, majorType, 7, R.string.scale_major_7, R.string.scale_major_7, null);

        addScale(melodicMinorScales, melodicMinorType, 1, R.string.scale_mel_minor_1_long, R.string.scale_mel_minor_1, "melodic_minor");
        addScale(melodicMinorScales, melodicMinorType, 2, R.string.scale_mel_minor_2, R.string.scale_mel_minor_2, null);
        addScale(melodicMinorScales, melodicMinorType, 3, R.string.scale_mel_minor_3, R.string.scale_mel_minor_3, null);
        addScale(melodicMinorScales, melodicMinorType, 4, R.string.scale_mel_minor_4, R.string.scale_mel_minor_4, null);
        addScale(melodicMinorScales, melodicMinorType, 5, R.string.scale_mel_minor_5, R.string.scale_mel_minor_5, null);
        addScale(melodicMinorScales, melodicMinorType, 6, R.string.scale_mel_minor_6, R.string.scale_mel_minor_6, null);
        addScale(melodicMinorScales, melodicMinorType, 7, R.string.scale_mel_minor_7, R.string.scale_mel_minor_7, null);

        addScale(harmonicMinorScales, harmonicMinorType, 1, R.string.scale_harm_minor_1_long, R.string.scale_harm_minor_1, "harmonic_minor");
        addScale(harmonicMinorScales, harmonicMinorType, 2, R.string.scale_harm_minor_2, R.string.scale_harm_minor_2, null);
        addScale(harmonicMinorScales, harmonicMinorType, 3, R.string.scale_harm_minor_3, R.string.scale_harm_minor_3, null);
        addScale(harmonicMinorScales, harmonicMinorType, 4, R.string.scale_harm_minor_4, R.string.scale_harm_minor_4, null);
        addScale(harmonicMinorScales, harmonicMinorType, 5, R.string.scale_harm_minor_5, R.string.scale_harm_minor_5, null);
        addScale(harmonicMinorScales, harmonicMinorType, 6, R.string.scale_harm_minor_6, R.string.scale_harm_minor_6, null);
        addScale(harmonicMinorScales, harmonicMinorType, 7, R.string.scale_harm_minor_7, R.string.scale_harm_minor_7, null);

        addScale(harmonicMajorScales, harmonicMajorType, 1, R.string.scale_harm_major_1_long, R.string.scale_harm_major_1, "harmonic_major");
        addScale(harmonicMajorScales, harmonicMajorType, 2, R.string.scale_harm_major_2, R.string.scale_harm_major_2, null);
        addScale(harmonicMajorScales, harmonicMajorType, 3, R.string.scale_harm_major_3, R.string.scale_harm_major_3, null);
        addScale(harmonicMajorScales, harmonicMajorType, 4, R.string.scale_harm_major_4, R.string.scale_harm_major_4, null);
        addScale(harmonicMajorScales, harmonicMajorType, 5, R.string.scale_harm_major_5, R.string.scale_harm_major_5, null);
        addScale(harmonicMajorScales, harmonicMajorType, 6, R.string.scale_harm_major_6, R.string.scale_harm_major_6, null);
        addScale(harmonicMajorScales, harmonicMajorType, 7, R.string.scale_harm_major_7, R.string.scale_harm_major_7, null);

        addScale(neapolitanScales, neapolitanType, 1, R.string.scale_neapolitan_1, R.string.scale_neapolitan_1, "neapolitan");
        addScale(neapolitanScales, neapolitanType, 2, R.string.scale_neapolitan_2, R.string.scale_neapolitan_2, null);
        addScale(neapolitanScales, neapolitanType, 3, R.string.scale_neapolitan_3_long, R.string.scale_neapolitan_3, null);
        addScale(neapolitanScales, neapolitanType, 4, R.string.scale_neapolitan_4, R.string.scale_neapolitan_4, null);
        addScale(neapolitanScales, neapolitanType, 5, R.string.scale_neapolitan_5, R.string.scale_neapolitan_5, null);
        addScale(neapolitanScales, neapolitanType, 6, R.string.scale_neapolitan_6, R.string.scale_neapolitan_6, null);
        addScale(neapolitanScales, neapolitanType, 7, R.string.scale_neapolitan_7, R.string.scale_neapolitan_7, null);

        addScale(neapolitanMinorScales, neapolitanMinorType, 1, R.string.scale_neapolitan_min_1_long, R.string.scale_neapolitan_min_1, "neapolitan_minor");
        addScale(neapolitanMinorScales, neapolitanMinorType, 2, R.string.scale_neapolitan_min_2, R.string.scale_neapolitan_min_2, null);
        addScale(neapolitanMinorScales, neapolitanMinorType, 3, R.string.scale_neapolitan_min_3_long, R.string.scale_neapolitan_min_3, null);
        addScale(neapolitanMinorScales, neapolitanMinorType, 4, R.string.scale_neapolitan_min_4, R.string.scale_neapolitan_min_4, null);
        addScale(neapolitanMinorScales, neapolitanMinorType, 5, R.string.scale_neapolitan_min_5_long, R.string.scale_neapolitan_min_5, null);
        addScale(neapolitanMinorScales, neapolitanMinorType, 6, R.string.scale_neapolitan_min_6, R.string.scale_neapolitan_min_6, null);
        addScale(neapolitanMinorScales, neapolitanMinorType, 7, R.string.scale_neapolitan_min_7, R.string.scale_neapolitan_min_7, null);

        addScale(doubleHarmonicScales, doubleHarmonicType, 1, R.string.scale_double_harm_1_long, R.string.scale_double_harm_1, "double_harmonic_major");
        addScale(doubleHarmonicScales, doubleHarmonicType, 2, R.string.scale_double_harm_2, R.string.scale_double_harm_2, null);
        addScale(doubleHarmonicScales, doubleHarmonicType, 3, R.string.scale_double_harm_3, R.string.scale_double_harm_3, null);
        addScale(doubleHarmonicScales, doubleHarmonicType, 4, R.string.scale_double_harm_4_long, R.string.scale_double_harm_4, null);
        addScale(doubleHarmonicScales, doubleHarmonicType, 5, R.string.scale_double_harm_5, R.string.scale_double_harm_5, null);
        addScale(doubleHarmonicScales, doubleHarmonicType, 6, R.string.scale_double_harm_6_long, R.string.scale_double_harm_6, null);
        addScale(doubleHarmonicScales, doubleHarmonicType, 7, R.string.scale_double_harm_7, R.string.scale_double_harm_7, null);

        addScale(hungarianScales, hungarianType, 1, R.string.scale_hungarian_1, R.string.scale_hungarian_1, "hungarian");
        addScale(hungarianScales, hungarianType, 2, R.string.scale_hungarian_2, R.string.scale_hungarian_2, null);
        addScale(hungarianScales, hungarianType, 3, R.string.scale_hungarian_3_long, R.string.scale_hungarian_3, null);
        addScale(hungarianScales, hungarianType, 4, R.string.scale_hungarian_4, R.string.scale_hungarian_4, null);
        addScale(hungarianScales, hungarianType, 5, R.string.scale_hungarian_5_long, R.string.scale_hungarian_5, null);
        addScale(hungarianScales, hungarianType, 6, R.string.scale_hungarian_6, R.string.scale_hungarian_6, null);
        addScale(hungarianScales, hungarianType, 7, R.string.scale_hungarian_7_long, R.string.scale_hungarian_7, null);

        // Five modes, one for each degree of the four-interval pentatonic type plus the unison.
        addScale(pentatonicScales, pentatonicType, 1, R.string.scale_pentatonic_1_long, R.string.scale_pentatonic_1, "major_pentatonic");
        addScale(pentatonicScales, pentatonicType, 2, R.string.scale_pentatonic_2_long, R.string.scale_pentatonic_2, null);
        addScale(pentatonicScales, pentatonicType, 3, R.string.scale_pentatonic_3, R.string.scale_pentatonic_3, null);
        addScale(pentatonicScales, pentatonicType, 4, R.string.scale_pentatonic_4, R.string.scale_pentatonic_4, null);
        addScale(pentatonicScales, pentatonicType, 5, R.string.scale_pentatonic_5_long, R.string.scale_pentatonic_5, null);

        addScale(wholeToneScales, wholeToneType, 1, R.string.scale_whole_tone_1, R.string.scale_whole_tone_1, "wholetone");
        // Both whole-tone types share one local list, and each gets its own key at mode 1.
        addScale(wholeToneScales, wholeToneHalftoneType, 1, R.string.scale_whole_tone_2, R.string.scale_whole_tone_2, "wholetone_halftone");
        addScale(wholeToneScales, wholeToneHalftoneType, 2, R.string.scale_whole_tone_3, R.string.scale_whole_tone_3, null);

        // Filled after all addScale calls, which have by then completed the public maps and lists.
        scaleMap.put(majorType, majorScales);
        scaleMap.put(melodicMinorType, melodicMinorScales);
        scaleMap.put(harmonicMinorType, harmonicMinorScales);
        scaleMap.put(harmonicMajorType, harmonicMajorScales);
        scaleMap.put(neapolitanType, neapolitanScales);
        scaleMap.put(neapolitanMinorType, neapolitanMinorScales);
        scaleMap.put(doubleHarmonicType, doubleHarmonicScales);
        scaleMap.put(hungarianType, hungarianScales);
        scaleMap.put(pentatonicType, pentatonicScales);
    }

    /**
     * Derives the scale for one mode of type, checks it against everything registered so far and
     * records it. mode is 1-based: mode 1 keeps the type's order and mode k rotates k - 1 times.
     * Any duplicate throws RuntimeException. Because the calls run in a static initializer, that
     * surfaces as ExceptionInInitializerError when ScaleTable is first loaded.
     */
    public static void addScale(
            ArrayList<Scale> scales,
            Scale type,
            int mode,
            Integer longName,
            Integer name,
            String key
    )
    {
        // Working list of degrees from the root; after rotation, index 0 is treated as the new
        // reference degree.
        ArrayList<Interval2> tempIntervals = new ArrayList<>();

        // add first degree so all intervals can be generated generic
        tempIntervals.add(new Interval2(UNISON, PERFECT, 1));

        // Copies the type's intervals after the unison, in order, without changing the type's
        // array.
        for (int i = 0; i < type.intervals.length; i++) {
            tempIntervals.add(type.intervals[i]);
        }

        // rotate the degrees so the scale starts on the requested mode
        for (int i = 1; i < mode; i++) {
            // Each pass moves the current first degree to the end after moveSteps(1), so the
            // degree that was at index 1 becomes the reference.
            tempIntervals.add(tempIntervals.remove(0).moveSteps(1));
        }

        // Intervals of the mode, measured from its own first degree; there is one fewer than the
        // degrees in tempIntervals.
        ArrayList<Interval2> intervals = new ArrayList<>();

        // Starts at 1 because index 0 is the reference degree and would give a zero interval.
        for (int i = 1; i < tempIntervals.size(); i++) {
            // Degree distance and semitone distance are both taken relative to index 0. For mode
            // 1, index 0 is the unison, so each entry is rebuilt from its own degree and
            // semitones. steps must be a valid index into Interval.values(), or the lookup below
            // throws ArrayIndexOutOfBoundsException.
            int steps = tempIntervals.get(i).degree.ordinal() - tempIntervals.get(0).degree.ordinal();
            int semitones = tempIntervals.get(i).getSemitones() - tempIntervals.get(0).getSemitones();

            // The rebuilt interval depends only on the degree distance and the semitone distance,
            // so equal distances from different types yield equal intervals.
            intervals.add(fromDegree(Interval.values()[steps], semitones));
        }

        // toArray with a zero-length array allocates an array of exactly intervals.size() entries.
        Scale scale = new Scale(intervals.toArray(new Interval2[0]));

        // The check relies on Scale's equals and hashCode, so it rejects a mode that matches one
        // already registered from any type.
        if (scaleNames.containsKey(scale)) {
            throw new RuntimeException("duplicat scale: " + scale);
        }

        // Ids are compared with equals rather than ==, because boxed Integers outside the small
        // cache are distinct objects even when equal. This is a linear scan over every short name
        // registered so far.
        for (Integer scaleName : scaleNames.values()) {
            if (scaleName.equals(name)) {
                throw new RuntimeException("duplicat scale name: " + name);
            }
        }

        // Long names are checked against long names only, so a long-name id may equal a short-name
        // id of the same or another scale.
        for (Integer scaleLongName : scaleLongNames.values()) {
            if (scaleLongName.equals(longName)) {
                throw new RuntimeException("duplicat scale longName: " + longName);
            }
        }

        // All checks run before any write, so a rejected scale leaves every map and list
        // unchanged.
        scaleNames.put(scale, name);
        scaleLongNames.put(scale, longName);

        // Calls with a null key add no entry, so those scales are absent from scaleKeys.
        if (key != null) {
            scaleKeys.put(scale, key);
        }

        // allScales and the family list receive the same Scale object, in call order.
        allScales.add(scale);

        scales.add(scale);
    }
}
