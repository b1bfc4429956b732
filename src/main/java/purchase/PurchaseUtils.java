package purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.allevik.theory.Scale;
import app.exercise.context.ExerciseContext;
import app.exercise2.Exercise;
import app.exercise2.ExerciseType;
import app.exercise2.Question;
import app.exercise3.MelodyExercise2;
import app.exercise3.NoteExercise;
import app.settings.ExerciseLauncher;
import app.training.ExerciseStartDialog;
import app.training.TrainingType;
import app.util2.AudioPermissionHelper;
import arrays.ArrayUtils;
import app.exercise.context.RandomExerciseContext;
import music.theory.Clef;
import music.theory.Note;
import prefs.PreferencesUtils;

/** Purchase state as BillingLifecycle stores it in the preferences, and the exercise-list sorting. */
public final class PurchaseUtils {

    private PurchaseUtils() {
    }

    /** Premium when any of the four flags that BillingLifecycle writes is set. */
    public static boolean isPremium(SharedPreferences preferences) {
        return preferences.getBoolean("KEY_PREMIUM_UPGRADE_STATUS", false)
                || preferences.getBoolean("KEY_PREMIUM_UPGRADE_STATUS_YEARLY", false)
                || preferences.getBoolean("KEY_PREMIUM_UPGRADE_STATUS_YEARLY_10_00", false)
                || preferences.getBoolean("KEY_PREMIUM_UPGRADE_STATUS_MONTHLY", false);
    }

    public static boolean isPremium(Context context) {
        return isPremium(PreferencesUtils.getPreferences(context));
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferencesUtils.getPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** Sort type 1..4; the preference holds its ordinal. */
    public static int getExerciseListSortType(Context context) {
        return PreferencesUtils.getPreferences(context).getInt("KEY_EXERCISE_LIST_SORT_TYPE", 0) + 1;
    }

    public static boolean isExerciseListSortAscending(Context context) {
        return PreferencesUtils.getPreferences(context).getBoolean("KEY_EXERCISE_LIST_SORT_ASC", true);
    }

    /**
     * A random note on the clef's staff or on up to rangeDown ledger lines below and rangeUp above
     * it; with accMode 0 a natural, otherwise also flat or sharp.
     */
    public static Note randomNote(Context context, int rangeDown, int rangeUp, Clef clef, int accMode, ExerciseContext exerciseContext) {
        Random random = ((RandomExerciseContext) exerciseContext).random;
        int lowest = -4 - 2 * rangeDown;
        int highest = 4 + 2 * rangeUp;
        Note note = clef.getBaseNote().transposeDiatonic(lowest + random.nextInt(highest - lowest + 1));
        if (accMode != 0) {
            int[] accidentals = {4, 0, 6};
            note = note.withAccidental(accidentals[random.nextInt(accidentals.length)]);
        }
        return note;
    }

    /**
     * Starts an exercise picked from a list or a lesson. No exercise carries a lock of its own (the
     * locked lesson topic sends an unpaid user to the upgrade screen before its exercises are
     * reached), so every exercise starts here.
     */
    public static void maybePurchaseOrWatchAd(FragmentActivity activity, Exercise exercise) {
        startExercise(activity, exercise);
    }

    /**
     * A singing exercise asks for the microphone first and then goes through ExerciseLauncher; any
     * other exercise opens the start dialog for listening.
     */
    public static void startExercise(FragmentActivity activity, Exercise exercise) {
        if (exercise.type == ExerciseType.SING_INTERVAL) {
            AudioPermissionHelper.requestRecordAudio(activity, new ExerciseLauncher(exercise, 1));
            return;
        }
        ExerciseStartDialog dialog = new ExerciseStartDialog();
        Bundle arguments = new Bundle();
        arguments.putLong("exid", exercise.exerciseId);
        arguments.putSerializable("tft", TrainingType.LISTENING);
        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), "ExerciseStartDialog");
    }

    /**
     * The sound of a tonal question, one step a beat (an empty step is a rest): with solo the tonal
     * centre of the exercise (or of the preference KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE) on the
     * question's tonic, then a rest, then with arpeggio the notes of the question one by one.
     */
    public static ArrayList<List<Note>> buildSequence(Context context, Exercise exercise, Question question,
                                                      Scale scale, boolean arpeggio, boolean solo) {
        ArrayList<List<Note>> sequence = new ArrayList<>();
        if (solo) {
            Integer ownType = exercise instanceof NoteExercise ? ((NoteExercise) exercise).tonalCenterType
                    : exercise instanceof MelodyExercise2 ? ((MelodyExercise2) exercise).tonalCenterType : null;
            int typeIndex = ownType != null ? ownType
                    : PreferencesUtils.getPreferences(context).getInt("KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE", 0);
            int tonic = question.answerNote.toMidi();
            // semitones of each scale degree above the tonic; halftones holds the steps between them
            int[] degrees = new int[scale.halftones.length + 1];
            for (int i = 0; i < scale.halftones.length; i++) degrees[i + 1] = degrees[i] + scale.halftones[i];
            switch (ArrayUtils.values(5)[typeIndex]) {
                case 1: // cadence I IV V I, close over the tonic, the dominant bass a fourth below it
                    sequence.add(notes(tonic, degree(degrees, 0), degree(degrees, 2), degree(degrees, 4)));
                    sequence.add(notes(tonic, degree(degrees, 0), degree(degrees, 3), degree(degrees, 5)));
                    sequence.add(notes(tonic, degree(degrees, 4) - 12, degree(degrees, 6) - 12, degree(degrees, 1)));
                    sequence.add(notes(tonic, degree(degrees, 0), degree(degrees, 2), degree(degrees, 4)));
                    break;
                case 2: // tonic chord up to the octave
                    sequence.add(notes(tonic, degree(degrees, 0), degree(degrees, 2), degree(degrees, 4), 12));
                    break;
                case 3: // the scale up to the octave
                    for (int degree : degrees) sequence.add(notes(tonic, degree));
                    sequence.add(notes(tonic, 12));
                    break;
                case 4: // tonic note
                    sequence.add(notes(tonic, 0));
                    break;
                default: // none
                    break;
            }
        }
        sequence.add(new ArrayList<>());
        if (arpeggio) {
            for (Note note : question.getChoice().getNotes(question.answerNote, exercise)) {
                ArrayList<Note> step = new ArrayList<>();
                step.add(note);
                sequence.add(step);
            }
        }
        return sequence;
    }

    /** Semitones of scale degree index (0 = tonic) above the tonic, counting on past the octave. */
    private static int degree(int[] degrees, int index) {
        return degrees[index % degrees.length] + 12 * (index / degrees.length);
    }

    private static List<Note> notes(int tonic, int... semitones) {
        ArrayList<Note> notes = new ArrayList<>();
        for (int semitone : semitones) notes.add(Note.fromMidi(tonic + semitone, 6));
        return notes;
    }
}
