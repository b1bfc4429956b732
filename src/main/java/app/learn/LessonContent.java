/*
 * Builds, when the class is first used, the lesson registry that maps each LessonTopic to its
 * ordered list of lesson entries, and holds the integer exercise IDs those entries launch. A
 * static block assembles each LessonSection from text, drawable, interval, chord and page-break
 * items, places ExerciseEntry objects right after the sections they practise, and puts one list
 * per topic into lessonsByTopic. It ends by checking keys: a repeated topic key, or a repeated
 * entry key inside one topic, throws, so the first use of the class fails with
 * ExceptionInInitializerError instead of exposing clashing keys.
 */
package app.learn;

import com.calrilia.allevik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Learn package constants
 */
public abstract class LessonContent {

    /**
     * Exercise IDs
     */
    public static final int INT_SMP_Pall = 34;
    /**
     * The values do not follow declaration order or topic; across all constants here and the
     * literal IDs 20, 36 and 44 used below, no value repeats.
     */
    public static final int INT_SMP_Psing = 35;
    public static final int INT_SMP_PallS = 37;
    public static final int INT_SMP_m3M3 = 6;
    public static final int INT_SMP_m3M3s = 7;
    public static final int INT_SMP_m2M2 = 8;
    public static final int INT_SMP_m2M2s = 9;
    public static final int INT_SMP_P5 = 12;
    public static final int INT_SMP_mel_M3 = 43;
    public static final int INT_SMP_melm3M3P4asc = 31;
    public static final int INT_SMP_melm3M3P4desc = 32;

    public static final int INT_ADV_6s = 13;
    public static final int INT_ADV_6 = 14;
    public static final int INT_ADV_7s = 15;
    public static final int INT_ADV_7 = 16;
    public static final int INT_ADV_TT = 17;
    public static final int INT_ADV_P8 = 19;
    public static final int INT_ADV_P8s = 21;

    public static final int INT_ADV_TTs = 38;
    public static final int INT_ADV_P5 = 39;
    public static final int INT_ADV_6_7 = 40;
    public static final int INT_ADV_6_7H = 41;

    /**
     * Chord exercise IDs, all used by CHORDS entries below; CHORD_MajMin (42) is the first
     * exercise in that topic's display order although its value is the highest of this group.
     */
    public static final int CHORD_MajMin = 42;
    public static final int CHORD_INV_BASIC = 25;
    public static final int CHORD_TRIADS = 24;
    public static final int CHORD_INV = 26;
    public static final int CHORD_DOM7 = 27;
    public static final int CHORD_MIN7 = 28;
    public static final int CHORD_OTHER7 = 29;
    public static final int CHORD_ALL7 = 30;


    /**
     * Main data construct for lesson content registry:
     * all lessons of each topic, in display order
     */
    public static final HashMap<LessonTopic, List<LessonEntry>> lessonsByTopic = new HashMap<>();

    static {
        // LESSONS FOR LEARN TOPIC INT_SMP
        // ===============================

        // LESSON 1
        // --------

        LessonSection l1_intro = new LessonSection(R.string.learn_lesson_intervals_simple_intro_title, "intro",
                new TextEntry(R.string.learn_lesson_intervals_simple_intro_text0),
                new TextEntry(R.string.learn_lesson_intervals_simple_intro_text1),
                new TextEntry(R.string.learn_lesson_intervals_simple_intro_text2),
                new TextEntry(R.string.learn_lesson_intervals_simple_intro_text3),
                new TextEntry(R.string.learn_lesson_intervals_simple_intro_text4));

         // The page break is the last item of the theory section; LessonSection keeps its varargs
         // items as an array in exactly the order given here.
         LessonSection l1_theory = new LessonSection(R.string.learn_lesson_intervals_simple_theory_title, "theory",
                 new TextEntry(R.string.learn_lesson_intervals_simple_theory_text0),
                 new TextEntry(R.string.learn_lesson_intervals_simple_theory_text1),
                 new DrawableEntry(R.drawable.intervals_types_en),

                 new TextEntry(R.string.learn_lesson_intervals_simple_theory_text2),
                 new DrawableEntry(R.drawable.intervals_numbersall_en),

                 new TextEntry(R.string.learn_lesson_intervals_simple_theory_text3),
                 new DrawableEntry(R.drawable.intervals_asc_en),

                 new TextEntry(R.string.learn_lesson_intervals_simple_theory_text4),
                 new DrawableEntry(R.drawable.intervals_major_minor_en),

                 new TextEntry(R.string.learn_lesson_intervals_simple_theory_text5),
                 new DrawableEntry(R.drawable.intervals_dim_aug_en),

                 new TextEntry(R.string.learn_lesson_intervals_simple_theory_text6),
                 new PageBreakEntry());


        // Interval examples are semitones above the tonic: 0, 5, 7 and 12 are unison, fourth,
        // fifth and octave, the perfect intervals.
        LessonSection l1_Pall = new LessonSection(R.string.learn_lesson_intervals_simple_Pall_title, "Pall",
                new TextEntry(R.string.learn_lesson_intervals_simple_Pall_text1),
                new IntervalEntry(0),
                new IntervalEntry(5),
                new IntervalEntry(7),
                new IntervalEntry(12),
                new TextEntry(R.string.learn_lesson_intervals_simple_Pall_text2),
                new TextEntry(R.string.learn_lesson_intervals_simple_Pall_text3),
                new TextEntry(R.string.learn_lesson_intervals_simple_Pall_text4));

        // The exercise is an entry of its own, right after the section it practises; its key
        // "ePall" differs from the section key "Pall", as the duplicate check at the end requires
        // within a topic.
        LessonEntry l1_exPall = new ExerciseEntry(R.string.learn_lesson_intervals_simple_Pall_ex, "ePall", INT_SMP_Pall);

        LessonSection l1_Psing = new LessonSection(R.string.learn_lesson_intervals_simple_Psing_title, "Psing",
                new TextEntry(R.string.learn_lesson_intervals_simple_Psing_text1));

        LessonEntry l1_exP1s = new ExerciseEntry(R.string.learn_lesson_intervals_simple_P1s_ex, "eP1s", INT_SMP_Psing);
        // Exercise ID 36 is passed as a literal; it matches none of the named constants above.
        LessonEntry l1_exP8s = new ExerciseEntry(R.string.learn_lesson_intervals_simple_P8s_ex, "eP8s", 36);
        LessonEntry l1_exPallS = new ExerciseEntry(R.string.learn_lesson_intervals_simple_PallS_ex, "ePallS", INT_SMP_PallS);

        // Minor and major thirds are 3 and 4 semitones; the section is followed by a plain
        // exercise and an "s"-suffixed one whose keys differ only by that suffix.
        LessonSection l1_m3M3 = new LessonSection(R.string.learn_lesson_intervals_simple_m3M3_title, "m3M3",
                new TextEntry(R.string.learn_lesson_intervals_simple_m3M3_text1),
                new IntervalEntry(3),
                new IntervalEntry(4),
                new TextEntry(R.string.learn_lesson_intervals_simple_m3M3_text2));

        LessonEntry l1_exm3M3 = new ExerciseEntry(R.string.learn_lesson_intervals_simple_m3M3_ex, "em3M3", INT_SMP_m3M3);
        LessonEntry l1_exm3M3s = new ExerciseEntry(R.string.learn_lesson_intervals_simple_m3M3s_ex, "em3M3s", INT_SMP_m3M3s);

        LessonSection l1_m2M2 = new LessonSection(R.string.learn_lesson_intervals_simple_m2M2_title, "m2M2",
                new TextEntry(R.string.learn_lesson_intervals_simple_m2M2_text1),
                new IntervalEntry(1),
                new IntervalEntry(2),
                new TextEntry(R.string.learn_lesson_intervals_simple_m2M2_text2));

        LessonEntry l1_exm2M2 = new ExerciseEntry(R.string.learn_lesson_intervals_simple_m2M2_ex, "em2M2", INT_SMP_m2M2);
        LessonEntry l1_exm2M2s = new ExerciseEntry(R.string.learn_lesson_intervals_simple_m2M2s_ex, "em2M2s", INT_SMP_m2M2s);

        LessonSection l1_toP5 = new LessonSection(R.string.learn_lesson_intervals_simple_toP5_title, "toP5",
                new TextEntry(R.string.learn_lesson_intervals_simple_toP5_text));

        // Literal ID 44, like 36 above and 20 in the advanced topic, has no named constant.
        LessonEntry l1_exToP5 = new ExerciseEntry(R.string.learn_lesson_intervals_simple_toP5_ex, "etoP5", 44);
        LessonEntry l1_exToP5s = new ExerciseEntry(R.string.learn_lesson_intervals_simple_toP5s_ex, "etoP5s", INT_SMP_P5);

        LessonSection l1_melToM3 = new LessonSection(R.string.learn_lesson_intervals_simple_melToM3_title, "melToM3",
                new TextEntry(R.string.learn_lesson_intervals_simple_melToM3_text));

        LessonEntry l1_emelToM3 = new ExerciseEntry(R.string.learn_lesson_intervals_simple_emelToM3_ex, "emelToM3", INT_SMP_mel_M3);

        // Insertion order is the display order for INTERVALS_SIMPLE; an entry built above but not
        // added here never reaches the registry.
        List<LessonEntry> simpleIntervals_entries = new ArrayList<>();

        simpleIntervals_entries.add(l1_intro);
        simpleIntervals_entries.add(l1_theory);
        simpleIntervals_entries.add(l1_Pall);
        simpleIntervals_entries.add(l1_exPall);
        simpleIntervals_entries.add(l1_Psing);
        simpleIntervals_entries.add(l1_exP1s);
        simpleIntervals_entries.add(l1_exP8s);
        simpleIntervals_entries.add(l1_exPallS);
        simpleIntervals_entries.add(l1_m3M3);
        simpleIntervals_entries.add(l1_exm3M3);
        simpleIntervals_entries.add(l1_exm3M3s);
        simpleIntervals_entries.add(l1_m2M2);
        simpleIntervals_entries.add(l1_exm2M2);
        simpleIntervals_entries.add(l1_exm2M2s);
        simpleIntervals_entries.add(l1_toP5);
        simpleIntervals_entries.add(l1_exToP5);
        simpleIntervals_entries.add(l1_exToP5s);
        simpleIntervals_entries.add(l1_melToM3);
        simpleIntervals_entries.add(l1_emelToM3);

        // HashMap.put replaces any earlier list for the same topic without error, and the
        // duplicate check below cannot notice that, so each topic must be put exactly once.
        lessonsByTopic.put(LessonTopic.INTERVALS_SIMPLE, simpleIntervals_entries);

        // LESSONS FOR LEARN TOPIC INT_ADV
        // ===============================
        LessonSection l2_intro = new LessonSection(R.string.learn_lesson_intervals_adv_intro_title, "intro",
                new TextEntry(R.string.learn_lesson_intervals_adv_intro_text));

        // Sixths are 8 and 9 semitones. The intro section above reuses the key "intro" from the
        // simple topic, which is allowed because entry keys are compared only within one topic.
        LessonSection l2_m6M6 = new LessonSection(R.string.learn_lesson_intervals_adv_m6M6_title, "m6M6",
                new TextEntry(R.string.learn_lesson_intervals_adv_m6M6_text1),
                new IntervalEntry(8),
                new IntervalEntry(9),
                new TextEntry(R.string.learn_lesson_intervals_adv_m6M6_text2));

        LessonEntry l2_exm6M6 = new ExerciseEntry(R.string.learn_lesson_intervals_adv_m6M6_ex, "em6M6", INT_ADV_6s);
        LessonEntry l2_exm6M6s = new ExerciseEntry(R.string.learn_lesson_intervals_adv_m6M6s_ex, "em6M6s", INT_ADV_6);

        LessonSection l2_m7M7 = new LessonSection(R.string.learn_lesson_intervals_adv_m7M7_title, "m7M7",
                new TextEntry(R.string.learn_lesson_intervals_adv_m7M7_text1),
                new IntervalEntry(10),
                new IntervalEntry(11),
                new TextEntry(R.string.learn_lesson_intervals_adv_m7M7_text2));

        LessonEntry l2_exm7M7 = new ExerciseEntry(R.string.learn_lesson_intervals_adv_m7M7_ex, "em7M7", INT_ADV_7s);
        LessonEntry l2_exm7M7s = new ExerciseEntry(R.string.learn_lesson_intervals_adv_m7M7s_ex, "em7M7s", INT_ADV_7);

        LessonSection l2_melm3M3P4 = new LessonSection(R.string.learn_lesson_intervals_adv_melm3M3P4_title, "melm3M3P4",
                new TextEntry(R.string.learn_lesson_intervals_adv_melm3M3P4_text));

        // These two exercises take constants from the INT_SMP_ group although they are listed
        // under INTERVALS_ADVANCED; only the integer value is stored in ExerciseEntry.
        LessonEntry l2_emelm3M3P4asc = new ExerciseEntry(R.string.learn_lesson_intervals_adv_melm3M3P4asc_ex, "emelm3M3P4asc", INT_SMP_melm3M3P4asc);
        LessonEntry l2_emelm3M3P4desc = new ExerciseEntry(R.string.learn_lesson_intervals_adv_melm3M3P4desc_ex, "emelm3M3P4desc", INT_SMP_melm3M3P4desc);

        // The tritone is shown as 6 semitones, half an octave.
        LessonSection l2_TT = new LessonSection(R.string.learn_lesson_intervals_adv_TT_title, "TT",
                new TextEntry(R.string.learn_lesson_intervals_adv_TT_text1),
                new IntervalEntry(6),
                new TextEntry(R.string.learn_lesson_intervals_adv_TT_text2));

        LessonEntry l2_TT_ex = new ExerciseEntry(R.string.learn_lesson_intervals_adv_TT_ex, "eTT", INT_ADV_TT);
        LessonEntry l2_TTs_ex = new ExerciseEntry(R.string.learn_lesson_intervals_adv_TTs_ex, "eTTs", INT_ADV_TTs);

        LessonSection l2_toP8 = new LessonSection(R.string.learn_lesson_intervals_adv_toP8_title, "toP8",
                new TextEntry(R.string.learn_lesson_intervals_adv_toP8_text));

        LessonEntry l2_toP8_ex = new ExerciseEntry(R.string.learn_lesson_intervals_adv_toP8_ex, "etoP8", 20);
        LessonEntry l2_toP8s_ex = new ExerciseEntry(R.string.learn_lesson_intervals_adv_toP8s_ex, "etoP8s", INT_ADV_P8s);

        LessonSection l2_harm = new LessonSection(R.string.learn_lesson_intervals_adv_harm_title, "harm",
                new TextEntry(R.string.learn_lesson_intervals_adv_harm_text));

        LessonEntry l2_harmToP5_ex = new ExerciseEntry(R.string.learn_lesson_intervals_adv_harmToP5_ex, "eharmToP5", INT_ADV_P5);
        LessonEntry l2_harmToP8_ex = new ExerciseEntry(R.string.learn_lesson_intervals_adv_harmToP8_ex, "eharmToP8", INT_ADV_P8);

        // Compound intervals run from 13 to 19 semitones, an octave (12) plus 1 to 7 semitones;
        // for example 13 is a minor ninth.
        LessonSection l2_compound = new LessonSection(R.string.learn_lesson_intervals_adv_compound_title, "compound",
                new TextEntry(R.string.learn_lesson_intervals_adv_compound_text),
                new IntervalEntry(13),
                new IntervalEntry(14),
                new IntervalEntry(15),
                new IntervalEntry(16),
                new IntervalEntry(17),
                new IntervalEntry(18),
                new IntervalEntry(19));

        LessonEntry l2_compound_ex = new ExerciseEntry(R.string.learn_lesson_intervals_adv_compound_ex, "eCompound", INT_ADV_6_7);
        LessonEntry l2_compoundH_ex = new ExerciseEntry(R.string.learn_lesson_intervals_adv_compoundH_ex, "eCompoundH", INT_ADV_6_7H);

        List<LessonEntry> adv_entries = new ArrayList<>();

        adv_entries.add(l2_intro);
        adv_entries.add(l2_m6M6);
        adv_entries.add(l2_exm6M6);
        adv_entries.add(l2_exm6M6s);
        adv_entries.add(l2_m7M7);
        adv_entries.add(l2_exm7M7);
        adv_entries.add(l2_exm7M7s);
        adv_entries.add(l2_melm3M3P4);
        adv_entries.add(l2_emelm3M3P4asc);
        adv_entries.add(l2_emelm3M3P4desc);
        adv_entries.add(l2_TT);
        adv_entries.add(l2_TT_ex);
        adv_entries.add(l2_TTs_ex);
        adv_entries.add(l2_toP8);
        adv_entries.add(l2_toP8_ex);
        adv_entries.add(l2_toP8s_ex);
        adv_entries.add(l2_harm);
        adv_entries.add(l2_harmToP5_ex);
        adv_entries.add(l2_harmToP8_ex);
        adv_entries.add(l2_compound);
        adv_entries.add(l2_compound_ex);
        adv_entries.add(l2_compoundH_ex);

        lessonsByTopic.put(LessonTopic.INTERVALS_ADVANCED, adv_entries);


        // LESSONS FOR LEARN TOPIC CHORDS
        // ===============================

        LessonSection l3_triads = new LessonSection(R.string.learn_lesson_chords_triads_title, "triads",
                new TextEntry(R.string.learn_lesson_chords_triads_text1),
                new ChordEntry("M3P5", 0, "Major triad"),
                new ChordEntry("m3P5", 0, "Minor triad"),
                new ChordEntry("m3d5", 0, "Diminished triad"),
                new ChordEntry("M3A5", 0, "Augmented triad"),
                new TextEntry(R.string.learn_lesson_chords_triads_text2));

        // ChordEntry items in the section above take an interval code counted from the root (e.g.
        // "M3P5", major third plus perfect fifth), an inversion counted from 0, and a fixed
        // English label given as a literal string rather than a string resource.
        LessonEntry l3_minMajTriads_ex = new ExerciseEntry(R.string.learn_lesson_chords_triadsMinMaj_ex, "eMinMaj", CHORD_MajMin);
        LessonEntry l3_triads_ex = new ExerciseEntry(R.string.learn_lesson_chords_triads_ex, "eTriads", CHORD_TRIADS);

        // Each triad is listed with inversions 0, 1 and 2, root position plus first and second
        // inversion, which are all the positions a three-note chord has.
        LessonSection l3_triadInv = new LessonSection(R.string.learn_lesson_chords_triadinv_title, "triadInv",
                new TextEntry(R.string.learn_lesson_chords_triadinv_text1),
                new ChordEntry("M3P5", 0, "Major triad - root pos."),
                new ChordEntry("M3P5", 1, "Major triad - 1st inv."),
                new ChordEntry("M3P5", 2, "Major triad - 2nd inv."),
                new ChordEntry("m3P5", 0, "Minor triad - root pos."),
                new ChordEntry("m3P5", 1, "Minor triad - 1st inv."),
                new ChordEntry("m3P5", 2, "Minor triad - 2nd inv."));

        LessonEntry l3_triadInv_ex1 = new ExerciseEntry(R.string.learn_lesson_chords_triadinv_ex1, "eInvTriads", CHORD_INV_BASIC);
        LessonEntry l3_triadInv_ex2 = new ExerciseEntry(R.string.learn_lesson_chords_triadinv_ex2, "eTriadsWithInv", CHORD_INV);

        // Seventh chords append a third interval to the code, e.g. "M3P5m7" adds a minor seventh
        // to the major triad.
        LessonSection l3_seventh_dom = new LessonSection(R.string.learn_lesson_chords_seventh_dom7_title, "dom7",
                new TextEntry(R.string.learn_lesson_chords_seventh_dom7_text1),
                new ChordEntry("M3P5m7", 0, "Dominant seventh"),
                new ChordEntry("M3P5M7", 0, "Major seventh"));

        LessonEntry l3_seventh_dom_ex1 = new ExerciseEntry(R.string.learn_lesson_chords_seventh_dom7_ex1, "eDom7", CHORD_DOM7);

        LessonSection l3_seventh_min = new LessonSection(R.string.learn_lesson_chords_seventh_min7_title, "min7",
                new TextEntry(R.string.learn_lesson_chords_seventh_min7_text1),
                new ChordEntry("m3P5m7", 0, "Minor seventh"),
                new ChordEntry("m3P5M7", 0, "Minor major seventh"));

        LessonEntry l3_seventh_min_ex1 = new ExerciseEntry(R.string.learn_lesson_chords_seventh_min7_ex1, "eMin7", CHORD_MIN7);

        LessonSection l3_seventh_other = new LessonSection(R.string.learn_lesson_chords_seventh_other_title, "other7",
                new TextEntry(R.string.learn_lesson_chords_seventh_other_text1),
                new ChordEntry("m3d5m7", 0, "Half-diminnished seventh"),
                new ChordEntry("m3d5d7", 0, "Diminished seventh"),
                new ChordEntry("M3A5M7", 0, "Augmented major"));

        LessonEntry l3_seventh_other_ex1 = new ExerciseEntry(R.string.learn_lesson_chords_seventh_other_ex1, "eOther7", CHORD_OTHER7);
        LessonEntry l3_seventh_all_ex1 = new ExerciseEntry(R.string.learn_lesson_chords_seventh_all_ex1, "eAll7", CHORD_ALL7);

        // Despite its name this list holds every CHORDS entry, triads included, in display order;
        // the last exercise, over all sevenths, follows no section of its own.
        List<LessonEntry> seventh_entries = new ArrayList<>();

        seventh_entries.add(l3_triads);
        seventh_entries.add(l3_minMajTriads_ex);
        seventh_entries.add(l3_triads_ex);

        seventh_entries.add(l3_triadInv);
        seventh_entries.add(l3_triadInv_ex1);
        seventh_entries.add(l3_triadInv_ex2);

        seventh_entries.add(l3_seventh_dom);
        seventh_entries.add(l3_seventh_dom_ex1);

        seventh_entries.add(l3_seventh_min);
        seventh_entries.add(l3_seventh_min_ex1);

        seventh_entries.add(l3_seventh_other);
        seventh_entries.add(l3_seventh_other_ex1);

        seventh_entries.add(l3_seventh_all_ex1);

        lessonsByTopic.put(LessonTopic.CHORDS, seventh_entries);


        // Sanity check on duplicate keys
        // ==============================
        List<String> keysL1 = new ArrayList<>();
        // HashMap iteration order is unspecified, but both checks are order-independent: a repeat
        // is found whichever topic or entry comes first.
        for(Map.Entry<LessonTopic, List<LessonEntry>> topic : lessonsByTopic.entrySet()) {
            String keyTopic = topic.getKey().key;

            // Topic keys come from the enum ("int_smp", "int_adv", "chords"), so this throws only
            // if two LessonTopic constants share a key string.
            if (keysL1.contains(keyTopic)) {
                throw new RuntimeException("duplicity check failed 1");
            }
            keysL1.add(keyTopic);

            // A fresh list per topic means entry keys need only be unique within one topic, so
            // both interval topics can use "intro"; sections and exercises share one key space, so
            // a section and an exercise with the same key in one topic would clash.
            List<String> keysL2 = new ArrayList<>();
            for(LessonEntry lessonEntry : topic.getValue()) {
                String keyLesson = lessonEntry.key;

                // The message names the repeated key; the throw aborts class initialization, so
                // the registry stays unusable until the keys are made unique.
                if (keysL2.contains(keyLesson)) {
                    throw new RuntimeException("duplicity check failed 2: " + keyLesson);
                }
                keysL2.add(keyLesson);
            }
        }
    }
}
