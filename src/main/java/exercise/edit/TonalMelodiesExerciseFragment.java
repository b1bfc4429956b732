/*
 * Shows four spinners for a tonal melodies exercise and converts between them and the exercise's
 * params string. onCreateView fills the spinners from the four arrays. populateFromExercise splits
 * the stored params and selects the matching positions, and saveToExercise builds the string back
 * from the selected positions. Both directions index the same arrays, so the order of the arrays
 * defines the stored format.
 */
package exercise.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.exercise2.ExerciseType;
import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

/**
 * Edit screen for tonal melody exercises. It saves training type 10 with params
 * "major;noteCount;maxStep;maxAccidentals", as MelodyExercise3 reads them, for example "1;4;2;2".
 */
public class TonalMelodiesExerciseFragment extends ExerciseEditFragment {

    /**
     * Position 0 is saved as "1" and position 1 as "0".
     */
    public static final String[] SCALE_NAMES = new String[] { "major keys", "minor keys" };
    /**
     * The spinner entries are built from these arrays in order, so a spinner position is an index
     * here. Reordering an array changes which entry a saved params string selects.
     */
    public static final int[] NOTE_COUNTS = new int[] { 2, 3, 4, 5, 6, 7, 8 };
    public static final int[] MAX_STEPS = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
    public static final int[] MAX_ACCIDENTALS = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };

    public Spinner scaleSpinner;
    public Spinner noteCountSpinner;
    public Spinner maxStepSpinner;
    public Spinner maxAccidentalsSpinner;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_edit_fragment_tonal_melodies, container, false);

        scaleSpinner = view.findViewById(R.id.exercise_edit_options_tonal_melodies_scale);
        noteCountSpinner = view.findViewById(R.id.exercise_edit_options_tonal_melodies_note_count);
        maxStepSpinner = view.findViewById(R.id.exercise_edit_options_tonal_melodies_max_step);
        maxAccidentalsSpinner = view.findViewById(R.id.exercise_edit_options_tonal_melodies_max_accidentals);

        setEntries(scaleSpinner, SCALE_NAMES);
        setEntries(noteCountSpinner, toStrings(NOTE_COUNTS, "%d notes to write"));
        setEntries(maxStepSpinner, toStrings(MAX_STEPS, "steps up to %d semitones"));
        setEntries(maxAccidentalsSpinner, toStrings(MAX_ACCIDENTALS, "keys with up to %d accidentals"));
        return view;
    }

    /**
     * Every spinner gets the platform's simple item and dropdown layouts, with entries shown in
     * array order.
     */
    public final void setEntries(Spinner spinner, String[] entries) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public static String[] toStrings(int[] values, String format) {
        String[] strings = new String[values.length];
        for (int n = 0; n < values.length; n++) {
            // For example, 4 with "%d notes to write" gives "4 notes to write".
            strings[n] = String.format(format, values[n]);
        }
        return strings;
    }

    /**
     * Position of value in values; a value not in the list selects position 0.
     */
    public static int indexOf(int[] values, int value) {
        // Linear search; for example, 5 in NOTE_COUNTS returns 3.
        for (int n = 0; n < values.length; n++) {
            if (values[n] == value) {
                return n;
            }
        }
        return 0;
    }

    @Override
    public final void populateFromExercise(DBExercise exercise) {
        // Expects at least four ";"-separated fields. Fewer fields throw
        // ArrayIndexOutOfBoundsException, and a non-numeric field throws NumberFormatException.
        String[] params = exercise.getParams().split(";");
        // Any first field other than "1" selects minor keys.
        scaleSpinner.setSelection(params[0].equals("1") ? 0 : 1);
        // For "1;4;2;2", note count 4 selects position 2, max step 2 selects position 1, and 2
        // accidentals select position 2.
        noteCountSpinner.setSelection(indexOf(NOTE_COUNTS, Integer.parseInt(params[1])));
        maxStepSpinner.setSelection(indexOf(MAX_STEPS, Integer.parseInt(params[2])));
        maxAccidentalsSpinner.setSelection(indexOf(MAX_ACCIDENTALS, Integer.parseInt(params[3])));
    }

    @Override
    public final boolean saveToExercise(boolean validate, DBExercise exercise, StringBuffer errorMessageBuffer) {
        applyCommonFields(exercise);
        exercise.setTrainingType(ExerciseType.TONAL_MELODIES.ordinal());

        // Positions 0, 2, 1 and 2 give "1;4;2;2", the reverse of populateFromExercise.
        String params = (scaleSpinner.getSelectedItemPosition() == 0 ? "1" : "0") + ";"
                + NOTE_COUNTS[noteCountSpinner.getSelectedItemPosition()] + ";"
                + MAX_STEPS[maxStepSpinner.getSelectedItemPosition()] + ";"
                + MAX_ACCIDENTALS[maxAccidentalsSpinner.getSelectedItemPosition()];
        exercise.setParams(params);
        // Every combination of spinner positions makes valid params, so true is returned without
        // checking.
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(ExerciseType.TONAL_MELODIES.loadName(getActivity()));
    }
}
