/*
 * Edits an interval exercise made of a list of intervals to include, a direction spinner and a
 * melodic spinner. These are stored in params as "direction;melodic flag;selected indices", with
 * the indices joined by commas. The base class calls populateFromExercise to set the two spinners,
 * onActivityCreated builds the interval list and ticks it from the same params, and saveToExercise
 * turns the spinners and ticks back into params.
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
import app.settings2.SettingsItemSelectedListener;
import text.StringUtils;
import display.DisplayUtils;
import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IntervalsEditFragment extends ExerciseEditFragment {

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

        int variations = 0;
        boolean melodic = false;
        String intervalsStr = "";
        // Split without a limit drops trailing empty fields, so "1;0;" gives two fields and no
        // interval list. The params need at least two fields.
        String[] paramValues = paramsStr.split(";");
        variations = Integer.parseInt(paramValues[0]);
        melodic = (Integer.parseInt(paramValues[1]) == 1);
        if (paramValues.length > 2) {
            intervalsStr = paramValues[2];
        }
        // Direction -1 selects position 1, 0 selects position 2, and any other value, such as 1,
        // selects position 0.
        int titlePos = 0;
        if (variations == -1) {
            titlePos = 1;
        } else if (variations == 0) {
            titlePos = 2;
        }
        ((Spinner)getView().findViewById(R.id.exercise_edit_options_intervals_spinner_direction)).setSelection(titlePos);
        ((Spinner)getView().findViewById(R.id.exercise_edit_options_intervals_spinner_melodic)).setSelection((melodic ? 1 : 0));

    }

    @Override
    public final boolean saveToExercise(boolean validate, DBExercise exercise, StringBuffer errorMessageBuffer) {

        // Ticks are indexed like the interval list built in onActivityCreated.
        CheckedListAdapter adapter = ((CheckedListAdapter) ((ListView)getActivity().findViewById(R.id.exercise_edit_fragment_list)).getAdapter());
        boolean checked[] = adapter.checked;

        if (validate) {
            int selectionCount = 0;
            for (boolean isChecked : checked) {
                if (isChecked) {
                    selectionCount++;
                }
            }

            // Fewer than two ticked intervals fails validation, and the warning is appended to the
            // caller's buffer.
            if (selectionCount < 2) {
                String errorText = getActivity().getResources().getString(R.string.at_least_two_intervals_selected_warning);
                errorMessageBuffer.append(errorText);
                return false;
            }
        }

        applyCommonFields(exercise);

        // Marks the exercise as the interval type, which the base onResume uses as an index into
        // ExerciseType.values().
        exercise.setTrainingType(0);

        int melodicSelection = ((Spinner)getView().findViewById(R.id.exercise_edit_options_intervals_spinner_melodic)).getSelectedItemPosition();
        String params = "";
        // When the melodic spinner is not at position 1, direction positions 0, 1 and 2 become
        // "1", "-1" and "0"; at position 1 the direction is written as "0".
        if (melodicSelection != 1) {
            // melodic
            int titlePos = ((Spinner)getView().findViewById(R.id.exercise_edit_options_intervals_spinner_direction)).getSelectedItemPosition();
            String variation = "";
            if (titlePos == 0) {
                variation = "1";
            } else if (titlePos == 1) {
                variation = "-1";
            } else if (titlePos == 2) {
                variation = "0";
            }
            params += variation + ";";
        } else {
            params += "0;";
        }

        // The flag is "1" for any position other than 0, and populateFromExercise reads it back as
        // position 1.
        params += (melodicSelection != 0 ? "1" : "0");
        params = StringUtils.concat(params, ";");

        // Each ticked position is written as its list index. For example, direction position 1,
        // melodic position 0 and ticks at 3 and 7 give "-1;0;3,7" once the trailing comma is
        // removed.
        for (int i=0; i<checked.length; i++) {
            if (checked[i]) {
                params += i + ",";
            }
        }
        // With no ticks the params end in ";", which the comma check leaves in place.
        if (params.length() > 0 && params.charAt(params.length() - 1) == ',') {
            params = params.substring(0, params.length() - 1);
        }
        exercise.setParams(params);

        return true;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState){

        super.onActivityCreated(savedInstanceState);

        String listTitle = getActivity().getString(R.string.edit_intervals) + ":";
        ((TextView)getActivity().findViewById(R.id.exercise_edit_fragment_list_title)).setText(listTitle);

        // The full list comes from codes 0 to 24 in order. Saved indices are parsed with the same
        // call and matched against this list by equality.
        ArrayList allSupportedIntervals = IntervalExercise.parseIntervals(0, "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24");
        ArrayList intervalListItems = new ArrayList();
        for (Object intervalObj : allSupportedIntervals) {
            Interval interval = (Interval)intervalObj;
            Map<String, Object> currentMap = new HashMap<String, Object>();
            currentMap.put("DATA_KEY_TITLE", interval.toLabel(getActivity(), null, 0));
            currentMap.put("OBJECT_KEY", interval);
            intervalListItems.add(currentMap);
        }
        // checked stays null when there is no exercise or no params, and stays all false when the
        // params have fewer than three fields.
        boolean checked[] = null;
        if (exercise != null && exercise.getParams() != null) {

            String[] params = exercise.getParams().split(";");
            // Rebuilt here so the checked array has the same size as the list of items.
            allSupportedIntervals = IntervalExercise.parseIntervals(0, "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24");
            checked = new boolean[allSupportedIntervals.size()];
            if (params.length >= 3) {
                String selectedIntervalsStr = params[2];
                ArrayList selectedIntervals = IntervalExercise.parseIntervals(0, selectedIntervalsStr);
                for (int i=0; i<checked.length; i++) {
                    if (selectedIntervals.contains(allSupportedIntervals.get(i))) {
                        checked[i] = true;
                    }
                }
            }
        }

        CheckedListAdapter adapter = new CheckedListAdapter(getActivity(), intervalListItems, checked);
        ((ListView)getActivity().findViewById(R.id.exercise_edit_fragment_list)).setAdapter(adapter);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ret = inflater.inflate(R.layout.exercise_edit_fragment_intervals, container, false);

        // Screens narrower than 430 dp lose the list title's top and bottom margins.
        int screenWidthDp = DisplayUtils.getScreenWidthDp(getActivity());
        boolean smallScreen = (screenWidthDp < 430);
        if (smallScreen) {
            ((RelativeLayout.LayoutParams)ret.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).bottomMargin = 0;
            ((RelativeLayout.LayoutParams)ret.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).topMargin = 0;
        }

        ((Spinner)ret.findViewById(R.id.exercise_edit_options_intervals_spinner_melodic)).setOnItemSelectedListener(new SettingsItemSelectedListener(this, 3));

        return ret;
    }

    @Override
    public final void onResume() {

        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(ExerciseType.INTERVALS.loadName(getActivity()));
    }
}
