/*
 * Edits the options of an interval exercise: a checked list of 25 intervals and a direction
 * spinner. onCreateView inflates the layout. onActivityCreated fills the list and restores checks
 * from this.exercise's params, and populateFromExercise restores the spinner. saveToExercise
 * writes both back as "direction;indexes" with training type 8. List positions double as the
 * stored indexes, so the list order produced by parsing "0,…,24" must match on the save and
 * restore sides.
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

import app.allevik.theory.Interval;
import app.exercise2.ExerciseType;
import app.exercise3.IntervalExercise;
import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;
import display.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IntervalOptionsFragment extends ExerciseEditFragment {
    @Override
    public final boolean saveToExercise(boolean z5, DBExercise dBExercise, StringBuffer stringBuffer) {
        boolean[] zArr = ((CheckedListAdapter) ((ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list)).getAdapter()).checked;
        if (z5) {
            int i5 = 0;
            for (boolean z6 : zArr) {
                if (z6) {
                    i5++;
                }
            }
            if (i5 < 1) {
                stringBuffer.append("Select at least one interval");
                return false;
            }
        }
        applyCommonFields(dBExercise);
        dBExercise.setTrainingType(8);
        // Spinner positions 0, 1 and 2 map to directions "1", "-1" and "0", and
        // populateFromExercise applies the reverse mapping. Any other position yields an empty
        // direction field.
        int selectedItemPosition = ((Spinner) getView().findViewById(R.id.exercise_edit_options_intervals_spinner_direction)).getSelectedItemPosition();
        // params: direction;comma-separated indexes of the selected intervals
        String str = (selectedItemPosition == 0 ? "1" : selectedItemPosition == 1 ? "-1" : selectedItemPosition == 2 ? "0" : "").concat(";");
        // Each checked adapter position is written as its index plus a comma. For example,
        // direction position 1 with rows 0, 3 and 7 checked gives "-1;0,3,7," before trimming.
        for (int i6 = 0; i6 < zArr.length; i6++) {
            if (zArr[i6]) {
                str = str + i6 + ",";
            }
        }
        // Drops the trailing comma. With nothing checked, which can pass only when z5 is false,
        // the string ends in ";" and stays as, e.g., "1;".
        if (str.length() > 0 && str.charAt(str.length() - 1) == ',') {
            str = str.substring(0, str.length() - 1);
        }
        dBExercise.setParams(str);
        return true;
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        String str = getActivity().getResources().getString(R.string.edit_intervals) + ":";
        TextView textView = (TextView) getActivity().findViewById(R.id.exercise_edit_fragment_list_title);
        textView.setText(str);
        // One row per parsed interval; each map carries the label shown in the list and the
        // Interval itself under OBJECT_KEY.
        ArrayList parseIntervals = IntervalExercise.parseIntervals(0, "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24");
        ArrayList arrayList = new ArrayList();
        Iterator it = parseIntervals.iterator();
        while (it.hasNext()) {
            Interval interval = (Interval) it.next();
            HashMap hashMap = new HashMap();
            hashMap.put("DATA_KEY_TITLE", interval.toLabel(getActivity(), null, 0));
            hashMap.put("OBJECT_KEY", interval);
            arrayList.add(hashMap);
        }
        DBExercise dBExercise = this.exercise;
        // Stays null when there is no stored exercise or params, so CheckedListAdapter gets no
        // initial checked state.
        boolean[] zArr = null;
        if (dBExercise != null && dBExercise.getParams() != null) {
            String[] split = this.exercise.getParams().split(";");
            // The full list is parsed again so stored indexes can be compared as Interval objects.
            // A row is checked when the parsed stored list contains an equal interval.
            ArrayList parseIntervals2 = IntervalExercise.parseIntervals(0, "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24");
            zArr = new boolean[parseIntervals2.size()];
            // With only a direction field (e.g. "1;", which splits to ["1"]) every row stays
            // unchecked.
            if (split.length >= 2) {
                ArrayList parseIntervals3 = IntervalExercise.parseIntervals(0, split[1]);
                for (int i5 = 0; i5 < zArr.length; i5++) {
                    if (parseIntervals3.contains(parseIntervals2.get(i5))) {
                        zArr[i5] = true;
                    }
                }
            }
        }
        CheckedListAdapter checkedListAdapter = new CheckedListAdapter(getActivity(), arrayList, zArr);
        ((ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list)).setAdapter(checkedListAdapter);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.exercise_edit_fragment_sing_intervals, viewGroup, false);
        // On screens narrower than 430 dp the title's top and bottom margins are set to zero.
        if (DisplayUtils.getScreenWidthDp(getActivity()) < 430) {
            ((RelativeLayout.LayoutParams) inflate.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).bottomMargin = 0;
            ((RelativeLayout.LayoutParams) inflate.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).topMargin = 0;
        }
        return inflate;
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(ExerciseType.SING_INTERVAL.loadName(getActivity()));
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
        int parseInt = Integer.parseInt(split[0]);
        if (split.length > 1) {
            String str = split[1];
        }
        if (split.length > 2) {
            Integer.valueOf(split[2]);
            Integer.valueOf(split[3]);
        }
        // Reverse of the save mapping: 1 gives position 0, -1 gives 1, 0 gives 2, and any other
        // number falls back to position 0.
        int i7 = 0;
        if (parseInt != 1) {
            if (parseInt == -1) {
                i7 = 1;
            } else if (parseInt == 0) {
                i7 = 2;
            }
        }
        ((Spinner) getView().findViewById(R.id.exercise_edit_options_intervals_spinner_direction)).setSelection(i7);
    }
}
