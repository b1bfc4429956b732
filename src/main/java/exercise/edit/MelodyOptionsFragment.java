/*
 * Edits the options of a solfège melody exercise: a base-scale spinner, a checked list of twelve
 * scale tones and a melody-length spinner. onCreateView fills the base-scale spinner from
 * BASE_SCALES. onActivityCreated caches the list and calls populateList, which builds tone rows
 * for the selected scale and restores checks from this.exercise's params. populateFromExercise
 * restores both spinners, and saveToExercise writes "scale;tones;length;" with training type 7.
 * populateList needs baseScaleSpinner from onCreateView and listView from onActivityCreated, so it
 * can only run after both.
 */
package exercise.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.allevik.theory.Scale;
import app.allevik.theory.Scales;
import app.allevik.theory.SolfegeNote;
import app.exercise2.ExerciseType;
import app.exercise3.NoteExercise;
import app.exercise3.ScaleExercise;
import app.settings2.SettingsItemSelectedListener;
import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;
import prefs.PreferencesUtils;
import text.StringUtils;
import display.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MelodyOptionsFragment extends ExerciseEditFragment {
    /**
     * Scales offered by the base-scale spinner, in spinner order. The save and restore paths both
     * use spinner positions as indexes into this list.
     */
    public static final ArrayList BASE_SCALES;
    public Spinner baseScaleSpinner;
    public ListView listView;
    /**
     * The twelve SolfegeNote values behind the list rows, rebuilt by populateList; row i is saved
     * as the code of the i-th entry.
     */
    public ArrayList notes;
    /**
     * Row maps for CheckedListAdapter, one per entry of notes, each holding only the display
     * title.
     */
    public ArrayList items;

    static {
        ArrayList arrayList = new ArrayList();
        BASE_SCALES = arrayList;
        arrayList.add((Scale) Scales.majorScales.get(0));
        arrayList.add((Scale) Scales.majorScales.get(5));
    }

    @Override
    public final boolean saveToExercise(boolean z5, DBExercise dBExercise, StringBuffer stringBuffer) {
        boolean[] zArr = ((CheckedListAdapter) ((ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list)).getAdapter()).checked;
        if (z5) {
            int length = zArr.length;
            int i5 = 0;
            for (int i6 = 0; i6 < length; i6++) {
                if (zArr[i6]) {
                    i5++;
                }
            }
            if (i5 < 2) {
                stringBuffer.append(getActivity().getResources().getString(R.string.at_least_two_tones));
                return false;
            }
        }
        applyCommonFields(dBExercise);
        dBExercise.setTrainingType(7);
        // params: base scale;selected notes;melody length;
        String str = ((Scale) BASE_SCALES.get(this.baseScaleSpinner.getSelectedItemPosition())).toCode() + ";";
        for (int i7 = 0; i7 < zArr.length; i7++) {
            if (zArr[i7]) {
                str = StringUtils.builder(str).append(((SolfegeNote) this.notes.get(i7)).toCode()).append(",").toString();
            }
        }
        String str2 = str.toString();
        // Only the last comma is dropped. The notes field is then closed with ";", so with nothing
        // checked it stays empty ("S;;").
        if (str2.length() > 0 && str2.charAt(str2.length() - 1) == ',') {
            str2 = str2.substring(0, str2.length() - 1);
        }
        // Closes the tones field, then stores the melody length as spinner position + 2. For
        // example, position 3 gives length 5 and params of the form "<scale>;<t1>,<t2>;5;".
        String ensureSuffix = StringUtils.concat(str2, ";");
        dBExercise.setParams(StringUtils.builder(ensureSuffix).append(String.valueOf(((Spinner) getView().findViewById(R.id.exercise_edit_options_melody_length)).getSelectedItemPosition() + 2)).append(";").toString());
        return true;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        String str = getActivity().getResources().getString(R.string.tonal_tones) + ":";
        TextView textView = (TextView) getActivity().findViewById(R.id.exercise_edit_fragment_list_title);
        textView.setText(str);
        // Cached for populateList, which sets a new adapter on it every time it rebuilds the rows.
        this.listView = (ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list);
        populateList();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.exercise_edit_fragment_solfege_melodies, viewGroup, false);
        if (DisplayUtils.getScreenWidthDp(getActivity()) < 430) {
            ((RelativeLayout.LayoutParams) inflate.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).bottomMargin = 0;
            ((RelativeLayout.LayoutParams) inflate.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).topMargin = 0;
        }
        // Spinner labels follow BASE_SCALES order, which keeps spinner positions equal to list
        // indexes.
        ArrayList arrayList = BASE_SCALES;
        int size = arrayList.size();
        String[] strArr = new String[size];
        for (int i5 = 0; i5 < size; i5++) {
            strArr[i5] = ((Scale) arrayList.get(i5)).toLabel(getActivity(), null, 0);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, strArr);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) inflate.findViewById(R.id.exercise_edit_options_basescale);
        this.baseScaleSpinner = spinner;
        spinner.setAdapter(arrayAdapter);
        this.baseScaleSpinner.setOnItemSelectedListener(new SettingsItemSelectedListener(this, 4));
        return inflate;
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(ExerciseType.SOLFEGE_MELODY.loadName(getActivity()));
    }

    @Override
    public final void populateFromExercise(DBExercise dBExercise) {
        ArrayList arrayList = new ArrayList();
        Long id = dBExercise.getId();
        int trainingType = dBExercise.getTrainingType();
        ExerciseType exerciseType = ExerciseType.values()[trainingType];
        String title = dBExercise.getTitle();
        String params = dBExercise.getParams();
        String exerciseOfTheDay = dBExercise.getExerciseOfTheDay();
        int custom = dBExercise.getCustom();
        Integer archived = dBExercise.getArchived();
        String courseId = dBExercise.getCourseId();
        Integer inputMethod = dBExercise.getInputMethod();
        Integer tempo = dBExercise.getTempo();
        Integer questionCount = dBExercise.getQuestionCount();
        String range = dBExercise.getRange();
        Integer playMode = dBExercise.getPlayMode();
        String playModeParams = dBExercise.getPlayModeParams();
        String[] split = dBExercise.getParams().split(";");
        String str = split[0];
        String str2 = split[1];
        int parseInt = Integer.parseInt(split[2]);
        if (split.length > 3 && split[3].length() > 0) {
            Integer.parseInt(split[3]);
        }
        if (split.length > 4) {
            Integer.parseInt(split[4]);
        }
        this.baseScaleSpinner.setSelection(BASE_SCALES.indexOf((Scale) ScaleExercise.parseScales(1, str).get(0)));
        ((Spinner) getView().findViewById(R.id.exercise_edit_options_melody_length)).setSelection(parseInt - 2);
    }

    /**
     * Rebuilds notes, items and the list adapter for the scale chosen in baseScaleSpinner. When
     * this.exercise has params, it also restores the checked tones.
     */
    public final void populateList() {
        int selectedItemPosition = this.baseScaleSpinner.getSelectedItemPosition();
        ArrayList arrayList = BASE_SCALES;
        Scale scale = (Scale) arrayList.get(selectedItemPosition);
        // A major scale gets the twelve tones spelled with raised degrees (+1), any other scale
        // the ones with lowered degrees (-1). Both lists have twelve entries, which the fixed
        // bound of 12 below relies on.
        this.notes = NoteExercise.parseNoteList(scale.toScale().isMajor() ? "1,1+1,2,2+1,3,4,4+1,5,5+1,6,6+1,7" : "1,2-1,2,3-1,3,4,5-1,5,6-1,6,7-1,7");
        this.items = new ArrayList();
        boolean[] checked = null;
        int i5 = 0;
        while (true) {
            boolean z5 = true;
            if (i5 >= 12) {
                break;
            }
            HashMap hashMap = new HashMap();
            SolfegeNote solfegeNote = (SolfegeNote) this.notes.get(i5);
            // For a non-major scale, the label is shifted with toRelativeMinor unless the
            // KEY_SOLFEGE_MINOR_STARTS_AT_LA preference is false; it defaults to true. Only the
            // shown label changes. notes keeps the unshifted value, which is what saving writes
            // and restoring compares.
            if (!scale.toScale().isMajor() && PreferencesUtils.getPreferences(getContext()).getBoolean("KEY_SOLFEGE_MINOR_STARTS_AT_LA", true)) {
                z5 = false;
            }
            if (!z5) {
                solfegeNote = SolfegeNote.toRelativeMinor(solfegeNote);
            }
            hashMap.put("DATA_KEY_TITLE", solfegeNote.toLabel(getContext(), null, 0));
            this.items.add(hashMap);
            i5++;
        }
        DBExercise dBExercise = this.exercise;
        if (dBExercise != null && dBExercise.getParams() != null) {
            DBExercise dBExercise2 = this.exercise;
            new ArrayList();
            Long id = dBExercise2.getId();
            int trainingType = dBExercise2.getTrainingType();
            ExerciseType exerciseType = ExerciseType.values()[trainingType];
            String title = dBExercise2.getTitle();
            String params = dBExercise2.getParams();
            String exerciseOfTheDay = dBExercise2.getExerciseOfTheDay();
            int custom = dBExercise2.getCustom();
            Integer archived = dBExercise2.getArchived();
            String courseId = dBExercise2.getCourseId();
            Integer inputMethod = dBExercise2.getInputMethod();
            Integer tempo = dBExercise2.getTempo();
            Integer questionCount = dBExercise2.getQuestionCount();
            String range = dBExercise2.getRange();
            Integer playMode = dBExercise2.getPlayMode();
            String playModeParams = dBExercise2.getPlayModeParams();
            // Field 1 holds the stored tone codes. Saving with nothing checked gives
            // "<scale>;;n;", so this field is then empty.
            String[] split = dBExercise2.getParams().split(";");
            String str = split[0];
            String str2 = split[1];
            if (split.length > 2 && split[2].length() > 0) {
                Integer.parseInt(split[2]);
            }
            if (split.length > 3) {
                Integer.parseInt(split[3]);
            }
            ArrayList parseNoteList = NoteExercise.parseNoteList(str2);
            // A row is checked when the stored list contains a note equal to the one at the same
            // position in notes; checked stays null when nothing is stored.
            checked = new boolean[12];
            for (int i8 = 0; i8 < 12; i8++) {
                if (parseNoteList.contains(this.notes.get(i8))) {
                    checked[i8] = true;
                }
            }
        }
        // The new adapter starts from the stored checks alone; checks held by the previous adapter
        // are not carried over when the rows are rebuilt.
        CheckedListAdapter checkedListAdapter = new CheckedListAdapter(getActivity(), this.items, checked);
        this.listView.setAdapter(checkedListAdapter);
    }
}
