/*
 * Edits a melody exercise: the fragment shows a checklist of intervals parsed from codes 1 to 12
 * and two spinners, restores them from the stored exercise and writes them back as a parameter
 * string. onCreateView inflates the layout. onActivityCreated fills the checklist and checks the
 * intervals found in the exercise field. populateFromExercise sets the step-count and direction
 * spinners. saveToExercise reads the adapter's checked array and the spinners into a string of the
 * form steps;codes;direction.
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
import display.DisplayUtils;
import app.exercise3.IntervalExercise;
import app.exercise3.MelodyExercise;
import app.training2.ExerciseUtilsKt;
import text.StringUtils;
import app.allevik.theory.Interval;
import app.exercise2.ExerciseType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MelodyExerciseEditFragment extends ExerciseEditFragment {

    public MelodyExerciseEditFragment() {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_edit_fragment_melodies, container, false);
        // On screens narrower than 430 dp the list title's top and bottom margins are set to zero;
        // wider screens keep the layout's margins.
        if(DisplayUtils.getScreenWidthDp(getActivity()) < 430)
        {
            ((RelativeLayout.LayoutParams)view.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).bottomMargin = 0;
            ((RelativeLayout.LayoutParams)view.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).topMargin = 0;
        }
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // title
        TextView title = (TextView) getActivity().findViewById(R.id.exercise_edit_fragment_list_title);
        title.setText(R.string.exercise_edit_intervals_in_melody);


        // Each row map holds the display label and the Interval itself; saveToExercise writes
        // checked row n as code n+1, so rows must stay in the order returned for codes 1 to 12.
        ArrayList<Interval> intervals = IntervalExercise.parseIntervals(0, "1,2,3,4,5,6,7,8,9,10,11,12");
        ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Object intervalO : intervals) {
            Interval interval = (Interval) intervalO;
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("DATA_KEY_TITLE", interval.toLabel(getActivity(), null, 0));
            item.put("OBJECT_KEY", interval);
            items.add(item);
        }

        // check the selected intervals if a selection exists
        boolean[] checked = null;
        // checked stays null when there is no exercise or no params; an empty params string gives
        // an all-false array.
        if(exercise != null && exercise.getParams() != null) {
            DBExercise st = exercise;
            String paramString = st.getParams();
            intervals = IntervalExercise.parseIntervals(0, "1,2,3,4,5,6,7,8,9,10,11,12");
            checked = new boolean[intervals.size()];
            if(paramString.length() != 0)
            {
                MelodyExercise me = (MelodyExercise)ExerciseUtilsKt.createExercise(st);
                ArrayList<Interval> intervalList = new ArrayList<Interval>();
                for (int intervalNo : me.intervals) {
                    Interval i = new Interval(intervalNo, 0);
                    intervalList.add(i);
                }
                for (int n = 0; n < checked.length; n++) {
                    // List.contains compares with equals, so a row is checked when an Interval
                    // built from the same number with second argument 0 equals it.
                    if (intervalList.contains(intervals.get(n))) {
                        checked[n] = true;
                    }
                }
            }
        }

        CheckedListAdapter adapter = new CheckedListAdapter(getActivity(), items, checked);
        ListView listView = (ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list);
        listView.setAdapter(adapter);
    }

    @Override
    public final boolean saveToExercise(boolean showWarnings, DBExercise exercise, StringBuffer log)
    {
        boolean[] selected = ((CheckedListAdapter)((ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list)).getAdapter()).checked;

        // The two-interval minimum is enforced only when showWarnings is true; on failure the
        // message goes to log and exercise is left untouched.
        if(showWarnings)
        {
            int selectedCount = 0;
            for (boolean b : selected) {
                if (b)
                    selectedCount++;
            }
            if (selectedCount < 2) {
                log.append("Select at least two intervals");
                return false;
            }
        }

        applyCommonFields(exercise);
        exercise.setTrainingType(3);

        Spinner stepCountSpinner = (Spinner)getView().findViewById(R.id.exercise_edit_options_melodies_steps_count);
        // Step position p is stored as p+1, matching populateFromExercise, which selects
        // noteCount-1.
        String exerciseParams = String.valueOf(stepCountSpinner.getSelectedItemPosition() + 1) + ";";

        // build the list of selected intervals
        String intervalCodes = "";
        // Checked row n contributes code n+1; e.g. rows 0 and 2 checked give "1,3," and then "1,3"
        // once the trailing comma is cut. With nothing checked the field stays empty.
        for(int n=0; n<selected.length; n++)
        {
            if(selected[n])
                intervalCodes = StringUtils.builder(intervalCodes).append(n + 1).append(",").toString();
        }
        // remove last comma
        if(intervalCodes.length() > 0)
            intervalCodes = intervalCodes.substring(0, intervalCodes.length() - 1);

        exerciseParams += intervalCodes + ";";

        // Direction positions 0, 1, 2 are written as 1, -1, 0; step position 2, rows 0 and 2 and
        // direction position 0 give "3;1,3;1". Any other position writes an empty direction.
        int directionIx = ((Spinner)getView().findViewById(R.id.exercise_edit_options_melodies_spinner_direction)).getSelectedItemPosition();
        String directionStr = "";
        if(directionIx == 0) {
            directionStr = "1";
        }
        else if(directionIx == 1)
        {
            directionStr = "-1";
        }
        else if(directionIx == 2) {
            directionStr = "0";
        }
        exerciseParams += directionStr;

        exercise.setParams(exerciseParams);

        return true;
    }

    @Override
    public final void populateFromExercise(DBExercise exercise)
    {
        MelodyExercise melodyExercise = new MelodyExercise(exercise);

        ((Spinner)getView().findViewById(R.id.exercise_edit_options_melodies_steps_count)).setSelection(melodyExercise.noteCount - 1);

        // Inverse of the direction mapping in saveToExercise; a stored value other than 1, -1 or 0
        // leaves position 0.
        int directionIx = 0;
        if(melodyExercise.direction == 1)
        {
            directionIx = 0;
        }
        else if(melodyExercise.direction == -1)
        {
            directionIx = 1;
        }
        else if(melodyExercise.direction == 0)
        {
            directionIx = 2;
        }
        ((Spinner)getView().findViewById(R.id.exercise_edit_options_melodies_spinner_direction)).setSelection(directionIx);
    }

    /**
     * Each resume sets the action bar subtitle to the melody exercise type's name.
     */
    @Override
    public final void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(ExerciseType.MELODIES.loadName(getActivity()));
    }
}
