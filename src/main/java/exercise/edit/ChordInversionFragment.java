/*
 * Edits a chord-inversion exercise: a checkable list of chord types plus a voicing spinner, stored
 * in the exercise params as "<encoded voicing>;<chord codes joined by 'I'>". onActivityCreated
 * builds the rows and pre-checks those whose chords appear in the stored params.
 * populateFromExercise restores only the voicing spinner, and saveToExercise reads the checked
 * flags back from the list adapter. Row index i always means getAvailableChords().get(i), so that
 * list must keep the same order on every call.
 */
package exercise.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import app.allevik.theory.Chord;
import app.allevik.theory.ChordTypes;
import app.exercise2.ExerciseType;
import app.exercise3.ChordExercise;
import arrays.ArrayUtils;
import display.DisplayUtils;
import text.StringUtils;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;

public class ChordInversionFragment extends ExerciseEditFragment {

    public TextView title;
    public Spinner voicingSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.exercise_edit_fragment_chord_inversion, container, false);
        title = (TextView) rootView.findViewById(R.id.exercise_edit_fragment_list_title);
        voicingSpinner = (Spinner) rootView.findViewById(R.id.exercise_edit_options_chords_spinner_voicing);
        // On screens narrower than 430dp the title's top and bottom margins are set to zero.
        if (DisplayUtils.getScreenWidthDp(getActivity()) < 430) {
            ((RelativeLayout.LayoutParams) title.getLayoutParams()).bottomMargin = 0;
            ((RelativeLayout.LayoutParams) title.getLayoutParams()).topMargin = 0;
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        String titleText = getActivity().getResources().getString(R.string.chord_progs_chords) + ":";
        title.setText(titleText);

        ArrayList<HashMap<String, Object>> data = new ArrayList<>();

        ArrayList<Chord> chords = getAvailableChords();

        for (Chord o : chords) {
            HashMap<String, Object> map = new HashMap<>();
            String chordDesc = o.describeWithInversion(getActivity(), null, 0, false);
            map.put("DATA_KEY_TITLE", chordDesc);
            map.put("OBJECT_KEY", o);
            data.add(map);
        }

        boolean[] checked = null;
        // With no exercise or no params, checked stays null and the adapter starts with every row
        // unchecked.
        if (exercise != null && exercise.getParams() != null) {
            String[] params = exercise.getParams().split(";");
            ArrayList<Chord> items = getAvailableChords();
            ArrayList<Chord> selectedItems = null;
            checked = new boolean[items.size()];
            // Chords are only in the second ';' field; with a single field every flag stays false.
            // Matching uses Chord.equals through contains.
            if (params.length >= 2) {
                selectedItems = ChordExercise.parseChords(1, 0, params[1]);
                for (int i = 0; i < items.size(); i++) {
                    if (selectedItems.contains(items.get(i))) {
                        checked[i] = true;
                    }
                }
            }
        }
        CheckedListAdapter adapter = new CheckedListAdapter(getActivity(), data, checked);
        ListView listView = (ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setSubtitle(ExerciseType.CHORD_INVERSIONS.loadName(getActivity()));
    }

    /**
     * Copies ChordTypes.chordTypes in order and removes three types; list rows, restored flags and
     * saved codes all index into this order.
     */
    public static ArrayList<Chord> getAvailableChords() {

        ArrayList<Chord> chords = new ArrayList<>();
        chords.addAll(ChordTypes.chordTypes);
        chords.remove(ChordTypes.augmented);
        chords.remove(ChordTypes.diminished7);
        chords.remove(ChordTypes.dominant7Flat5);
        return chords;
    }

    @Override
    public void populateFromExercise(DBExercise exercise) {

                ArrayList<Integer> chords = new ArrayList<>();

                exercise.getId();
                int trainingTypeIndex = exercise.getTrainingType();
                ExerciseType type = ExerciseType.values()[trainingTypeIndex];
                exercise.getTitle();
                String params = exercise.getParams();
                exercise.getExerciseOfTheDay();
                exercise.getCustom();
                exercise.getArchived();
                exercise.getCourseId();
                exercise.getInputMethod();
                exercise.getTempo();
                exercise.getQuestionCount();
                exercise.getRange();
                Integer playMode = exercise.getPlayMode();
                exercise.getPlayModeParams();

                // The first ';' field indexes ArrayUtils.values(3) to give the voicing mode; a
                // non-numeric or out-of-range field throws here.
                String[] elements = ((String) params).split(";");

                int[] voicingValuesArr = ArrayUtils.values(3);
                int voicingModeEncoded = Integer.parseInt(elements[0]);
                int voicingMode = voicingValuesArr[voicingModeEncoded];

                String gulp = "";
                if (elements.length > 1) {
                    gulp = elements[1];
                }
                // Mode 1 maps to position 0, mode 2 to position 1, and any other mode to position
                // 2, mirroring saveToExercise; e.g. a stored mode of 2 selects position 1.
                int spinnerPosition = 2;
                if (voicingMode == 1) {
                    spinnerPosition = 0;
                } else if (voicingMode == 2) {
                    spinnerPosition = 1;
                }
                voicingSpinner.setSelection(spinnerPosition);
    }

    @Override
    public boolean saveToExercise(boolean validate, DBExercise exercise, StringBuffer errorMessage) {

        ListView listView = (ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list);
        CheckedListAdapter adapter = (CheckedListAdapter) listView.getAdapter();
        boolean[] checked = adapter.checked;
        if (validate) {
            boolean atLeastOneSelected = false;
            // Ends true if any flag is true.
            for (boolean b : checked) {
                if (atLeastOneSelected || b) {
                    atLeastOneSelected = true;
                }
            }
            if (!atLeastOneSelected) {
                errorMessage.append(getActivity().getResources().getString(R.string.at_least_one_chord_selected_warning));
                return false;
            }
        }
        applyCommonFields(exercise);
        // Training type 5 is the value this editor writes; ChordProgressionsFragment writes 4.
        exercise.setTrainingType(5);

        int spinnerPosition = voicingSpinner.getSelectedItemPosition();
        int voicingMode;
        if (spinnerPosition == 0) {
            voicingMode = 1;
        } else if (spinnerPosition == 1) {
            voicingMode = 2;
        } else {
            voicingMode = 3;
        }
        // Trailing ';' separates the voicing field from the chord list even when no chord follows.
        String param1 = ArrayUtils.ordinal(voicingMode) + ";";

        String exerciseParams = param1;
        ArrayList<Chord> chords = getAvailableChords();
        // Each checked row appends its chord code and an 'I'; e.g. rows 0 and 3 checked give
        // "<v>;<code0>I<code3>I" before the last 'I' is stripped.
        for (int i=0; i<checked.length; i++) {
            if (checked[i]) {
                Chord chord = chords.get(i);
                exerciseParams = StringUtils.builder(exerciseParams).append(chord.toCode()).append("I").toString();
            }
        }
        // With nothing checked (only reachable when validate is false) the string ends in ';' and
        // is left as is.
        if (exerciseParams.length()>0 && exerciseParams.charAt(exerciseParams.length()-1) == 'I') {
            exerciseParams = StringsKt.dropLast(exerciseParams, 1);//strip last separating 'I' character
        }
        exercise.setParams(exerciseParams);
        return true;
    }
}
