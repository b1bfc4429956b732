/*
 * Edits a chord-recognition exercise: the user ticks chords in a list and picks a voicing option
 * and an inversions flag, and the result is encoded into the exercise's params string as
 * "option;flag;chord codes", with the codes joined by "I". The list order comes from getAllChords,
 * custom chords first and the built-in chord types after. The adapter's checked array is indexed
 * in that same order, so loading, list building and saving must all see the same customChords.
 * Custom chords survive recreation through the saved-instance bundle and are restored before the
 * base class calls populateFromExercise.
 */
package exercise.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.allevik.theory.Chord;
import app.allevik.theory.ChordTypes;
import app.exercise3.ChordExercise;
import app.listeners.ClickDispatcher;
import app.util.AppUtils;
import app.exercise2.ExerciseType;
import arrays.ArrayUtils;
import music.theory.Note;
import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;
import text.StringUtils;
import display.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChordsEditFragment extends ExerciseEditFragment {

    /**
     * Chords offered as bases in the custom-chord editor. buildChordFromViews indexes this list by
     * the base-chord spinner position, so its order must match that spinner's entries.
     */
    public static final ArrayList presetChords = new ArrayList();
    static {
        presetChords.addAll(ChordTypes.seventhChords);
        presetChords.add(ChordTypes.major6);
        presetChords.add(ChordTypes.minor6);
    };

    /**
     * Chords shown ahead of the built-in types in the list, filled from saved state or from params
     * chords that match no listed chord.
     */
    public ArrayList customChords = new ArrayList();
    /**
     * Title/object maps for the list adapter, rebuilt from getAllChords in onActivityCreated.
     */
    public ArrayList chordListItems;

    @Override
    public final void populateFromExercise(DBExercise exercise) {

        new ArrayList();
        exercise.getId();
        ExerciseType exerciseType = ExerciseType.values()[exercise.getTrainingType()];
        String title = exercise.getTitle();
        String paramsStr = exercise.getParams();
        exercise.getExerciseOfTheDay();
        exercise.getCustom();
        exercise.getArchived();
        exercise.getCourseId();
        exercise.getInputMethod();
        exercise.getTempo();
        exercise.getQuestionCount();
        exercise.getRange();
        int playMode = 0;
        int playModeParams = 0;
        exercise.getPlayModeParams();

        int variations = 1;
        boolean inversions = false;
        String chordsStr = "";
        // A limit of -1 keeps trailing empty fields, so "x;" still yields two fields with an empty
        // chord list. With two or fewer fields, the chord list is the last field. With three, the
        // fields are a variations option index, an inversions flag and the chord list.
        String[] paramValues = paramsStr.split(";", -1);
        if (paramValues.length <= 2) {
            variations = 1;
            inversions = false;
            chordsStr = paramValues[paramValues.length - 1];
        } else {
            // The first field is an index into ArrayUtils.values(3), and the second is 1 when
            // inversions are on; a non-numeric field makes Integer.parseInt throw
            // NumberFormatException here.
            variations = ArrayUtils.values(3)[Integer.parseInt(paramValues[0])];
            inversions = Integer.parseInt(paramValues[1]) == 1;
            if (paramValues.length > 2) {
                chordsStr = paramValues[2];
            }
        }
        // Variations 1 and 2 map to voicing positions 0 and 1, and any other value maps to
        // position 2, the reverse of the mapping in saveToExercise.
        int voicingSelection = 2;
        if (variations == 1) {
            voicingSelection = 0;
        } else if (variations == 2) {
            voicingSelection = 1;
        }
        ((Spinner)getView().findViewById(R.id.exercise_edit_options_chords_spinner_voicing)).setSelection(voicingSelection);
        ((CheckBox)getView().findViewById(R.id.exercise_edit_options_chords_inversions_chk)).setChecked(inversions);

        // An empty chord field yields no chords instead of being parsed.
        ArrayList chords = chordsStr.isEmpty() ? new ArrayList() : ChordExercise.parseChords(1, 0, chordsStr);
        // This local list is getAllChords, which already includes customChords, so a chord
        // restored from saved state before this call is not added a second time.
        ArrayList presetChords = getAllChords();
        for (Object chordObj : chords) {
            Chord chord = (Chord)chordObj;
            if (!presetChords.contains(chord)) {
                customChords.add(chord);
            }
        }
    }

    @Override
    public final boolean saveToExercise(boolean validate, DBExercise exercise, StringBuffer errorMessageBuffer) {

        // The adapter's checked array is indexed like getAllChords, which the loop below uses to
        // turn ticks back into chords.
        CheckedListAdapter adapter = ((CheckedListAdapter)((ListView)getActivity().findViewById(R.id.exercise_edit_fragment_list)).getAdapter());
        boolean checked[] = adapter.checked;

        if (validate) {
            int selectionCount = 0;
            for (boolean isChecked : checked) {
                if (isChecked) {
                    selectionCount++;
                }
            }

            // Fewer than two ticked chords fails validation; the warning goes into the caller's
            // buffer and the exercise is left untouched.
            if (selectionCount < 2) {
                String errorText = getActivity().getResources().getString(R.string.at_least_two_chord_selected_warning);
                errorMessageBuffer.append(errorText);
                return false;
            }
        }

        applyCommonFields(exercise);

        // Marks the exercise as the chord type; ExerciseEditFragment.onResume uses this value as
        // an index into ExerciseType.values().
        exercise.setTrainingType(1);

        // Spinner positions 0 and 1 become variations 1 and 2, and any later position becomes 3.
        // For example, position 1 gives variation 2, and with inversions ticked the params start
        // with ArrayUtils.ordinal(2) followed by ";1;".
        int voicingSelection = ((Spinner)getView().findViewById(R.id.exercise_edit_options_chords_spinner_voicing)).getSelectedItemPosition();
        int variation = 3;
        if (voicingSelection == 0) {
            variation = 1;
        } else if (voicingSelection == 1) {
            variation = 2;
        }

        String params = ArrayUtils.ordinal(variation) + ";";
        CheckBox includeInversionsCheckBox = ((CheckBox)getView().findViewById(R.id.exercise_edit_options_chords_inversions_chk));
        params += includeInversionsCheckBox.isChecked() ? "1" : "0";
        params = StringUtils.concat(params, ";");

        // Index i of checked must refer to the same chord as index i here, which holds only while
        // customChords has not changed since the adapter was built.
        ArrayList chordList = getAllChords();
        for (int i=0; i<checked.length; i++) {
            if (checked[i]) {
                Chord iteratedChord = (Chord)chordList.get(i);
                params += iteratedChord.toCode() + "I";
            }
        }

        // Drops the separator after the last chord code; when no chord is ticked, the params end
        // with ";" and are kept as they are.
        if (params.length() > 0 && params.charAt(params.length() - 1) == 'I') {
            params = params.substring(0, params.length() - 1);
        }

        exercise.setParams(params);

        return true;
    }

    /**
     * Custom chords come first, in front of the fixed built-in types, so adding one shifts the
     * index of every built-in chord.
     */
    public final ArrayList getAllChords() {

        ArrayList chordList = new ArrayList();
        chordList.addAll(customChords);

        chordList.addAll(ChordTypes.chordTypes);

        return chordList;
    }

    /**
     * Each item maps DATA_KEY_TITLE to the chord's display name and OBJECT_KEY to the chord
     * itself, in getAllChords order.
     */
    public final ArrayList buildChordListItems() {

        ArrayList list = new ArrayList();

        ArrayList chordList = getAllChords();
        for (Object chordObj : chordList) {
            Chord chord = (Chord)chordObj;
            Map<String, Object> currentMap = new HashMap<String, Object>();
            currentMap.put("DATA_KEY_TITLE", chord.describeWithInversion(getActivity(), null, 0, false));
            currentMap.put("OBJECT_KEY", chord);
            list.add(currentMap);
        }

        return list;
    }

    /**
     * Reads the custom-chord editor view, builds a chord from the chosen base chord plus the
     * ticked 9th, 11th and 13th options, writes its name and a C4 example into the view, and
     * returns it.
     */
    public final Chord buildChordFromViews(View view, boolean applyChanges) {

        RadioGroup group9ths = (RadioGroup)view.findViewById(R.id.radioButtonGroup9);
        RadioGroup group11ths = (RadioGroup)view.findViewById(R.id.radioButtonGroup11);
        RadioGroup group13ths = (RadioGroup)view.findViewById(R.id.radioButtonGroup13);
        // With applyChanges set, a 13th forces a natural 11th when none is set, and an 11th then
        // forces a natural 9th. The 13th check runs first so that a forced 11th also pulls in the
        // 9th.
        if (applyChanges) {
            if (group13ths.getCheckedRadioButtonId() != R.id.radioButton13none) {
                if (group11ths.getCheckedRadioButtonId() == R.id.radioButton11none) {
                    ((RadioButton) view.findViewById(R.id.radioButton11)).setChecked(true);
                }
            }
            if (group11ths.getCheckedRadioButtonId() != R.id.radioButton11none) {
                if (group9ths.getCheckedRadioButtonId() == R.id.radioButton9none) {
                    ((RadioButton) view.findViewById(R.id.radioButton9)).setChecked(true);
                }
            }
        }

        int selectedBaseChordIndex = ((Spinner)view.findViewById(R.id.spinnerBaseChords)).getSelectedItemPosition();
        Chord baseChord = (Chord)presetChords.get(selectedBaseChordIndex);
        ArrayList chordRealIntervals = new ArrayList();
        // Extensions are appended after the prefix sums of the base chord's intervals as fixed
        // values: the flat, natural and sharp 9th add 13, 14 and 15, the 11ths add 16, 17 and 18,
        // and the 13ths add 20, 21 and 22. The "none" buttons add nothing.
        for (int relativeInterval : AppUtils.toPrefixSums(baseChord.intervals)) {
            chordRealIntervals.add(relativeInterval);
        }
        int checkedId = group9ths.getCheckedRadioButtonId();
        if (checkedId == R.id.radioButton9flat) {
            chordRealIntervals.add(13);
        } else if (checkedId == R.id.radioButton9) {
            chordRealIntervals.add(14);
        } else if (checkedId == R.id.radioButton9sharp) {
            chordRealIntervals.add(15);
        }
        checkedId = group11ths.getCheckedRadioButtonId();
        if (checkedId == R.id.radioButton11flat) {
            chordRealIntervals.add(16);
        } else if (checkedId == R.id.radioButton11) {
            chordRealIntervals.add(17);
        } else if (checkedId == R.id.radioButton11sharp) {
            chordRealIntervals.add(18);
        }
        checkedId = group13ths.getCheckedRadioButtonId();
        if (checkedId == R.id.radioButton13flat) {
            chordRealIntervals.add(20);
        } else if (checkedId == R.id.radioButton13) {
            chordRealIntervals.add(21);
        } else if (checkedId == R.id.radioButton13sharp) {
            chordRealIntervals.add(22);
        }

        // Unboxes the list into an int array for AppUtils.toDeltas, whose result builds the new
        // chord.
        int realIntervals[] = new int[chordRealIntervals.size()];
        for (int i = 0; i < realIntervals.length; i++) {
            realIntervals[i] = (Integer)chordRealIntervals.get(i);
        }
        Chord newChord = new Chord(AppUtils.toDeltas(realIntervals));
        ((TextView)view.findViewById(R.id.textViewChordName)).setText(newChord.describeWithInversion(getActivity(), null, 0, false));

        // The example voices the chord on C4 and lists each note's pitch-class name, joined by
        // commas after the chord's full name.
        List<Note> exampleChordNotes = newChord.getNotes(Note.C4, null);

        ArrayList notePitches = new ArrayList();
        for (Note note : exampleChordNotes) {
            notePitches.add(note.getPitchClassName());
        }
        String exampleText = getActivity().getResources().getString(R.string.custom_chord_example);
        String exampleChordString = exampleText + " " + newChord.getFullName(getActivity(), null, Note.C4)
                + " (" + String.join(",", notePitches) + ")";
        ((TextView)view.findViewById(R.id.textViewChordConcrete)).setText(exampleChordString);

        return newChord;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState){

        // Custom chords are restored before super.onActivityCreated because the base class calls
        // populateFromExercise, which compares params chords against getAllChords. An empty saved
        // string leaves customChords as it is.
        if (savedInstanceState != null) {
            String chordsCodeStr = savedInstanceState.getString("SAVED_INSTANCE_CUSTOM_CHORDS");
            if (chordsCodeStr.length() > 0) {
                ArrayList<Chord> tempCustomChords = new ArrayList<Chord>();
                for (String chordCodeStr : chordsCodeStr.split("I")) {
                    tempCustomChords.add(Chord.parse(chordCodeStr));
                }
                customChords = tempCustomChords;
            }
        }

        // super may call populateFromExercise, which can add to customChords, so the list items
        // are built only after it returns.
        super.onActivityCreated(savedInstanceState);

        String listTitle = getActivity().getResources().getString(R.string.chord_progs_chords) + ":";
        ((TextView)getActivity().findViewById(R.id.exercise_edit_fragment_list_title)).setText(listTitle);

        chordListItems = buildChordListItems();
        boolean checked[] = null;
        // Without an exercise or params, checked stays null and is passed to the adapter that way.
        if (exercise != null && exercise.getParams() != null) {
            String[] params = exercise.getParams().split(";", -1);
            ArrayList allChords = getAllChords();
            checked = new boolean[allChords.size()];
            // The chord list is the last field in the one-, two- and three-field layouts.
            String selectedIntervalsStr = params[params.length - 1];
            ArrayList selectedChords = selectedIntervalsStr.isEmpty() ? new ArrayList() : ChordExercise.parseChords(1, 0, selectedIntervalsStr);
            // A list chord is ticked when the parsed params contain an equal chord, so ticks
            // follow chord equality rather than position in the params.
            for (int i=0; i<checked.length; i++) {
                if (selectedChords.contains(allChords.get(i))) {
                    checked[i] = true;
                }
            }
        }

        CheckedListAdapter adapter = new CheckedListAdapter(getActivity(), chordListItems, checked);
        ((ListView)getActivity().findViewById(R.id.exercise_edit_fragment_list)).setAdapter(adapter);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ret = inflater.inflate(R.layout.exercise_edit_fragment_chords, container, false);

        // Screens narrower than 430 dp lose the list title's top and bottom margins.
        int screenWidthDp = DisplayUtils.getScreenWidthDp(getActivity());
        boolean smallScreen = (screenWidthDp < 430);
        if (smallScreen) {
            ((RelativeLayout.LayoutParams)ret.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).bottomMargin = 0;
            ((RelativeLayout.LayoutParams)ret.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).topMargin = 0;
        }

        ret.findViewById(R.id.buttonAddCustomChord).setOnClickListener(new ClickDispatcher(this, 14));

        return ret;
    }

    @Override
    public final void onResume() {

        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(ExerciseType.CHORDS.loadName(getActivity()));
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        saveToExercise(false, exercise, new StringBuffer());

        // Custom chords are stored as their codes joined by "I", the same separator the params
        // use, and are split on it again in onActivityCreated. For two chords the string is code1,
        // "I", code2, with the trailing separator cut.
        String chordsCodeStr = "";
        for (Object chordObj : customChords) {
            Chord chord = (Chord)chordObj;
            chordsCodeStr += chord.toCode() + "I";
        }
        if (chordsCodeStr.length() > 0) {
            chordsCodeStr = chordsCodeStr.substring(0, chordsCodeStr.length() - 1);
        }
        savedInstanceState.putString("SAVED_INSTANCE_CUSTOM_CHORDS", chordsCodeStr);
    }
}
