/*
 * Base for every exercise kind. It is built from a stored DBExercise row whose values are copied
 * into final fields. Subclasses supply question content through createQuestionWithRange, and
 * names, views and scoring through the abstract methods. generateQuestion drives createQuestion,
 * which asks the subclass for a question inside a note range, narrows that range so every choice
 * fits, and picks a random start note. Each accepted question is appended to history, and
 * generateQuestion reads the last entry to avoid an immediate repeat. Equality and hashing rest
 * only on the database id.
 */
package app.exercise2;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.AlleVikApplication;
import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.exercise3.IntervalExercise2;
import app.exercise3.MelodyExercise;
import app.exercise3.MelodyExercise2;
import app.exercise3.NoteExercise;

import app.allevik.theory.Interval;
import app.allevik.theory.MusicUtils;

import app.training2.ExerciseUtilsKt;

import arrays.ArrayUtils;
import text.StringUtils;

import app.util2.AnalyticsTracker;

import prefs.PreferencesUtils;

import app.exercise.context.RandomExerciseContext;
import app.exercise.context.ExerciseContext;

import notation.Measure;

import music.theory.Note;
import music.theory.PitchClass;

public abstract class Exercise implements Serializable {

    /**
     * Questions returned by generateQuestion, appended in order. Only the last entry is read here,
     * to reject an immediate repeat.
     */
    public final ArrayList history = new ArrayList<>();

    public final ExerciseType type;
    public final Long exerciseId;
    public final String title;
    public final String params;
    public final String exerciseOfTheDay;
    public final int custom;
    public final String courseId;
    public final Integer questionCount;
    public final Integer inputMethod;
    public final Integer tempo;
    public final String range;

    public Exercise(DBExercise dbExercise) {
        exerciseId = dbExercise.getId();
        // The stored training type is an index into ExerciseType.values(), so it depends on the
        // enum's declaration order. It must lie in 0 to values().length - 1, otherwise
        // ArrayIndexOutOfBoundsException is thrown.
        type = ExerciseType.values()[dbExercise.getTrainingType()];
        title = dbExercise.getTitle();
        params = dbExercise.getParams();
        exerciseOfTheDay = dbExercise.getExerciseOfTheDay();
        custom = dbExercise.getCustom();
        courseId = dbExercise.getCourseId();
        dbExercise.getArchived();
        inputMethod = dbExercise.getInputMethod();
        tempo = dbExercise.getTempo();
        questionCount = dbExercise.getQuestionCount();
        range = dbExercise.getRange();
        dbExercise.getPlayModeParams();
    }

    public abstract Measure createView(Context context, Question question);

    /**
     * Subclasses that don't override this report -1.
     */
    public int getVariantCount() {
        return -1;
    }

    /**
     * Built-in titles are stored in English and mapped here to string resources by an exact,
     * case-sensitive match within the exercise's type. The same title can map differently per
     * type: "Triads I" gives builtin_exercise_chords_triads_1 for CHORDS but
     * builtin_exercise_chords_inv_triads1 for CHORD_INVERSIONS.
     */
    public final String getLocalizedTitle(Context context) {

        String localizedTitle = null;

        // Only exercises that are not custom (custom != 1) and belong to no course are translated,
        // so a custom exercise titled "Triads I" keeps its own title.
        if (custom != 1 && title != null && courseId == null) {
            if (type == ExerciseType.CHORDS) {
                if (title.equals("Major and minor I")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_major_minor_1);
                } else if (title.equals("Major and minor II")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_major_minor_2);
                } else if (title.equals("Triads I")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_triads_1);
                } else if (title.equals("Triads II")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_triads_2);
                } else if (title.equals("Basic 7ths I")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_sevenths_basic_1);
                } else if (title.equals("Basic 7ths II")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_sevenths_basic_2);
                } else if (title.equals("Advanced 7ths I")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_sevenths_adv_1);
                } else if (title.equals("Advanced 7ths II")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_sevenths_adv_2);
                } else if (title.equals("Extended chords")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_extended);
                }
            } else if (type == ExerciseType.SCALES) {
                if (title.equals("Basic scales")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_scales_basic);
                } else if (title.equals("Major modes")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_scales_major_modes);
                } else if (title.equals("Melodic minor modes")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_scales_mel_minor_modes);
                } else if (title.equals("Harmonic minor modes")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_scales_herm_minor_modes);
                } else if (title.equals("Harmonic major modes")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_scales_harm_major_modes);
                }
            } else if (type == ExerciseType.CHORD_INVERSIONS) {
                if (title.equals("Major")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_inv_major);
                } else if (title.equals("Minor")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_inv_minor);
                } else if (title.equals("Triads I")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_inv_triads1);
                } else if (title.equals("Triads II")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_inv_triads2);
                } else if (title.equals("7ths I")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_inv_sevenths1);
                } else if (title.equals("7ths II")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_inv_sevenths2);
                }
            } else if (type == ExerciseType.CHORD_PROGRESSIONS) {
                if (title.equals("Two simple progressions")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_progs_two_simple_progs);
                } else if (title.equals("Random basic triads")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_progs_random_basic_triads);
                } else if (title.equals("Common chord progressions")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_progs_common_chord_progs);
                } else if (title.equals("Random triads")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_progs_random_triads);
                } else if (title.equals("Random sevenths")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_progs_random_sevenths);
                } else if (title.equals("Random triads in minor")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_progs_random_triads_in_minor);
                } else if (title.equals("Common turnarounds")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_chords_progs_common_turnarounds);
                }
            } else if (type == ExerciseType.THEORY_INTERVALS_IDENT) {
                if (title.equals("Small intervals")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_theory_intervals_ident_small_intervals);
                } else if (title.equals("Basic intervals")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_theory_intervals_ident_basic_intervals);
                } else if (title.equals("Advanced intervals I")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_theory_intervals_ident_adv_intervals_1);
                } else if (title.equals("Advanced intervals II")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_theory_intervals_ident_adv_intervals_2);
                } else if (title.equals("Up to double octave")) {
                    localizedTitle = context.getResources().getString(R.string.builtin_exercise_theory_intervals_ident_double_octave);
                }
            }
        }

        // A title with no match, including any title of an unlisted type, is returned unchanged,
        // and a null title stays null.
        return localizedTitle != null ? localizedTitle : title;
    }

    /**
     * Combines the non-detailed short and long names. When the long name is null or empty only the
     * short name is returned; otherwise StringUtils.joinWith joins both with ", " as the
     * separator.
     */
    public final String getDisplayName(Context context) {

        String shortName = getShortName(context, false);
        String longName = getLongName(context, false);
        if (longName == null || longName.isEmpty()) {
            return shortName;
        }

        return StringUtils.joinWith(shortName, ", ", longName);
    }

    public abstract String getShortName(Context context, boolean detailed);

    public abstract String getLongName(Context context, boolean detailed);

    /**
     * The exercise content in music notation text, e.g. chord or scale names.
     */
    public String getNotationText(Context context, boolean detailed) {
        return getShortName(context, detailed);
    }

    public int getQuestionsPerSet() {
        return 1;
    }

    /**
     * Null means no player descriptor unless a subclass overrides this.
     */
    public Measure getPlayerDescriptor(Context context, Question question) {
        return null;
    }

    /**
     * Builds one question with a random start note. The subclass creates the question within the
     * exercise's note range, the range is then shrunk so every choice fits, and the spelling of
     * the start note depends on the concrete subclass. Returns null when no start note fits every
     * choice, which generateQuestion treats as a failed attempt.
     */
    public Question createQuestion(Context context, int index, ExerciseContext exerciseContext) {

        int min = ExerciseUtilsKt.getMinNote(context, this);
        int max = ExerciseUtilsKt.getMaxNote(context, this);
        // Exercises of this type use the stored singing range instead of the exercise range. Each
        // bound falls back to -1 when its key is absent.
        if (this instanceof IntervalExercise2) {
            min = PreferencesUtils.getPreferences(context).getInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", -1);
            max = context.getSharedPreferences(PreferencesUtils.getPreferencesName(context), Context.MODE_PRIVATE).getInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", -1);
        }

        // The subclass must return a non-null question here, because its choices are read right
        // after. The base implementation returns null.
        Question question = createQuestionWithRange(context, index, min, max, exerciseContext);

        // Start from the widest window and shrink it for each choice, so the start note leaves
        // spanBelow room above min and spanAbove room below max. With min 48, max 72 and choices
        // spanning (7 above, 0 below) and (12 above, 3 below), lowest becomes max(48, 51) = 51 and
        // highest becomes min(65, 60) = 60.
        int lowest = Integer.MIN_VALUE;
        int highest = Integer.MAX_VALUE;
        for (app.allevik.theory.Exercise exercise : (List<app.allevik.theory.Exercise>) question.choices) {
            int spanAbove = exercise.getSpan(this, true);
            int spanBelow = exercise.getSpan(this, false);
            lowest = Math.max(lowest, spanBelow + min);
            highest = Math.min(highest, max - spanAbove);
        }

        // Choices that together need more room than the range leave an empty window.
        if (lowest > highest) {
            return null;
        }

        // Uniform pick within the inclusive window; for 51 to 60 this is nextInt(10) + 51.
        int startMidi = AlleVikApplication.random.nextInt((highest - lowest) + 1) + lowest;
        // NoteExercise and MelodyExercise2 spell the start note in the key of their scale, using
        // its major flag. MelodyExercise and IntervalExercise2 use Note.fromMidi. Any other type
        // is spelled as in a major key.
        if (this instanceof MelodyExercise) {
            question.answerNote = Note.fromMidi(startMidi, 6);
        } else if (this instanceof NoteExercise) {
            question.answerNote = Note.fromMidiInKey(startMidi, ((NoteExercise) this).getScale().toScale().isMajor());
        } else if (this instanceof MelodyExercise2) {
            question.answerNote = Note.fromMidiInKey(startMidi, ((MelodyExercise2) this).getScale().toScale().isMajor());
        } else if (this instanceof IntervalExercise2) {
            // Two spellings of the same pitch are built. The accidental of the note that the
            // chosen interval reaches above note6 is turned into a semitone offset; an accidental
            // of 0 stays 0 without conversion. note6 is kept only when that offset lies between
            // the converted offsets of 4 and 6 inclusive; otherwise note4 is used.
            Note note4 = Note.fromMidi(startMidi, 4);
            Note note6 = Note.fromMidi(startMidi, 6);
            int offset = ((Interval) question.getChoice()).getSteps().getNoteAbove(note6).accidental;
            int semitones = 0;
            if (offset != 0) {
                semitones = MusicUtils.toSemitoneOffset(offset);
            }
            question.answerNote = semitones <= MusicUtils.toSemitoneOffset(6) && semitones >= MusicUtils.toSemitoneOffset(4) ? note6 : note4;
        } else {
            question.answerNote = Note.fromMidiInKey(startMidi, true);
        }

        return question;
    }

    /**
     * Returns a new question and records it in history. A shared static RandomExerciseContext is
     * passed to every createQuestion call, and up to 100 attempts are made. If every attempt
     * repeats, the last one is still used. If the last attempt returned null, a RuntimeException
     * naming type and params is thrown.
     */
    public final Question generateQuestion(FragmentActivity fragmentActivity, int index) {
        // The shared RandomExerciseContext is created lazily on first use.
        if (RandomExerciseContext.instance == null) {
            RandomExerciseContext.instance = new RandomExerciseContext();
        }
        RandomExerciseContext contextHolder = RandomExerciseContext.instance;
        Question question = null;
        // retry until the question differs from the previous one
        for (int i = 0; i < 100; i++) {
            question = createQuestion(fragmentActivity, index, contextHolder);
            if (question != null) {
                // The first question of a session is accepted as soon as it is non-null.
                if (history.isEmpty()) {
                    break;
                }
                Question previous = (Question) StringUtils.getFromEnd(1, history);
                if (!question.getChoice().equals(previous.getChoice())) {
                    break;
                }
                // A repeated choice is still accepted when the answer note is non-null and differs
                // from the previous one.
                Note answerNote = question.answerNote;
                if (answerNote != null && !answerNote.equals(previous.answerNote)) {
                    break;
                }
            }
        }
        if (question == null) {
            throw new RuntimeException("Error creating exercise " + type + "|" + params);
        }
        // Recorded only after the null check above.
        history.add(question);
        return question;
    }

    /**
     * Default returns null, so every subclass that relies on createQuestion has to override it.
     */
    public Question createQuestionWithRange(Context context, int index, int min, int max, ExerciseContext exerciseContext) {
        return null;
    }

    /**
     * Returns -1 if Exercise.range info doesn't exist or is malformed.
     *
     * @param index   - index of the value in the range
     * @param context - used for error reporting
     */
    public final int getRangeValue(int index, Context context) {
        if (this.range == null) {
            return -1;
        }
        // range must be two comma-separated integers: for "48,72", index 0 gives 48 and index 1
        // gives 72. Integer.parseInt doesn't trim, so "48, 72" fails for index 1 and yields -1
        // with a format2 report. A value without exactly two parts, such as "48" or "48,", is
        // reported as format1. With two parts, an index other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException, which is not caught.
        String[] split = this.range.split(",");
        if (split.length == 2) {
            try {
                return Integer.parseInt(split[index]);
            } catch (NumberFormatException unused) {
                AnalyticsTracker.getInstance(context);
                AnalyticsTracker.reportException(new Exception("Exercise.range format2: [" + this.range + "]"));
                return -1;
            }
        }
        AnalyticsTracker.getInstance(context);
        AnalyticsTracker.reportException(new Exception("Exercise.range format1: [" + this.range + "]"));
        return -1;
    }

    public abstract boolean isTimed();

    public abstract int getScore(Question question);

    public abstract String formatAnswer(FragmentActivity fragmentActivity, Question question, app.allevik.theory.Exercise exercise);

    public abstract String getCorrectAnswerText(FragmentActivity fragmentActivity, Question question);

    /**
     * Two Exercises are equal when their database ids are equal, whatever their type or title.
     * hashCode uses the same id, so equal exercises share a hash code.
     */
    @Override
    public final boolean equals(Object obj) {
        return (obj instanceof Exercise) && ((Exercise) obj).exerciseId.equals(this.exerciseId);
    }

    @Override
    public int hashCode() {
        return exerciseId != null ? exerciseId.hashCode() : 0;
    }

    public String getSubtitle(FragmentActivity context) {
        return null;
    }

    /**
     * The base version throws, so only subclasses that override it can be asked.
     */
    public boolean isAcceptable(Question question, ArrayList<PitchClass> arrayList) {
        throw new RuntimeException("NOT IMPLEMENTED");
    }
}
