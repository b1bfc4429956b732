/*
 * Edits a scale exercise: the fragment shows a checklist of every scale in Scales.allScales plus a
 * direction spinner, and stores them as a direction;codes parameter string. onActivityCreated
 * builds the checklist and checks the scales named in the exercise field's params.
 * populateFromExercise restores only the direction spinner, and saveToExercise reads the adapter's
 * checked array and the spinner. Checklist row n and Scales.allScales index n must refer to the
 * same scale for saving to pick the right codes.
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
import app.exercise3.ScaleExercise;
import text.StringUtils;
import app.allevik.theory.Scale;
import app.allevik.theory.Scales;
import app.exercise2.ExerciseType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ScaleExerciseEditFragment extends ExerciseEditFragment {

    public ScaleExerciseEditFragment() {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_edit_fragment_scales, container, false);
        // Below 430 dp of screen width the list title loses its top and bottom margins.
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
        String text = getActivity().getResources().getString(R.string.edit_scales) + ":";
        TextView title = (TextView) getActivity().findViewById(R.id.exercise_edit_fragment_list_title);

        title.setText(text);

        ArrayList<Scale> scales = Scales.allScales;
        ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        // Each row map holds the label and the Scale object, in Scales.allScales order.
        for (Scale scale : scales) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("DATA_KEY_TITLE", scale.toLabel(getActivity(), null, 0));
            item.put("OBJECT_KEY", scale);

            items.add(item);
        }

        // check the selected scales if a selection exists
        boolean[] checked = null;
        if(exercise != null && exercise.getParams() != null) {
            DBExercise st = exercise;
            // Limit -1 keeps empty fields, so "1;" splits into two parts. With a separator the
            // scale list is the second part; without one the whole string is taken as the list. An
            // empty list checks nothing.
            String[] parts = st.getParams().split(";", -1);
            String paramString = parts.length > 1 ? parts[1] : parts[0];
            scales = Scales.allScales;
            checked = new boolean[scales.size()];
            ArrayList<Scale> parsedScales = paramString.isEmpty() ? new ArrayList<Scale>() : ScaleExercise.parseScales(1, paramString);
            for (int n = 0; n < checked.length; n++) {
                // List.contains uses equals, so a row is checked when a parsed scale equals the
                // Scale at that index.
                if (parsedScales.contains(scales.get(n))) {
                    checked[n] = true;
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

        // At least two scales must be checked, but only when showWarnings is true; otherwise the
        // exercise is saved even with fewer.
        if(showWarnings)
        {
            int selectedCount = 0;
            for (boolean b : selected) {
                if (b)
                    selectedCount++;
            }
            if (selectedCount < 2) {
                log.append(getActivity().getResources().getString(R.string.at_least_two_scale_selected_warning));
                return false;
            }
        }

        applyCommonFields(exercise);
        exercise.setTrainingType(2);

        Spinner spinner = (Spinner)getView().findViewById(R.id.exercise_edit_options_scales_spinner_direction);
        int directionIx = spinner.getSelectedItemPosition();
        String directionStr = "";
        // Direction positions 0, 1, 2 are stored as 1, -1, 0; any other position stores an empty
        // direction.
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

        String scaleString = directionStr + ";";
        ArrayList<Scale> scales = Scales.allScales;

        // Each checked scale's code is followed by "I", and the final "I" is then removed, so
        // codes end up separated by "I". Direction position 1 with two scales checked gives "-1;"
        // plus code, "I", code. With none checked the string ends with ";" and nothing is cut.
        for(int n=0; n<selected.length; n++)
        {
            if(selected[n])
                scaleString = StringUtils.builder(scaleString).append(scales.get(n).toCode()).append("I").toString();
        }
        // remove trailing separator
        if(scaleString.length() > 0 && scaleString.charAt(scaleString.length() - 1) == 'I')
            scaleString = scaleString.substring(0, scaleString.length() - 1);

        exercise.setParams(scaleString);

        return true;
    }

    @Override
    public final void populateFromExercise(DBExercise exercise)
    {
        new ArrayList<>();

        exercise.getId();

        ExerciseType trainingType = ExerciseType.values()[exercise.getTrainingType()];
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

        Integer playMode = null;
        exercise.getPlayModeParams();

        String[] parts = params.split(";", -1);
        // directionIx starts at 1, which maps to position 0. When params holds a ";" the first
        // part replaces it and must be an integer, or parseInt throws. Stored 1, -1, 0 select
        // positions 0, 1, 2, and any other value selects 0. Checked scales are restored in
        // onActivityCreated, not here.
        int directionIx = 1;
        if(parts.length > 1)
        {
            directionIx = Integer.parseInt(parts[0]);
            params = parts.length > 1 ? parts[1] : "";
        }
        else
        {
            params = parts[0];
        }

        ((Spinner)getView().findViewById(R.id.exercise_edit_options_scales_spinner_direction)).setSelection(directionIx == 1 ? 0 : directionIx == -1 ? 1 : directionIx == 0 ? 2 : 0);
    }

    /**
     * Each resume sets the action bar subtitle to the scale exercise type's name.
     */
    @Override
    public final void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(ExerciseType.SCALES.loadName(getActivity()));
    }
}
