package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.exerciseedit.ExerciseEditActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import allevik.data.ExerciseDatabase;
import app.exercise.ExerciseGroupTabsFragment;
import app.exercise.ExerciseTypeListFragment;
import app.exercise.TrainingGroup;
import app.exercise2.ExerciseType;
import app.exercise4.ExerciseListFragment;
import app.exercise4.ExerciseListItem;

/** Custom exercises: the list's add button, the editor of each type, Done and Cancel, edit, duplicate. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseEditWip {

    ActivityController<MainActivity> main;

    /** Home → Exercises → the group's tab → the type's row: the exercise list of the type. */
    ExerciseListFragment openList(TrainingGroup group, ExerciseType type) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.buttonExercises).performClick();
        ShadowLooper.idleMainLooper();
        ExerciseGroupTabsFragment tabs = (ExerciseGroupTabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        TabLayout tabLayout = tabs.requireView().findViewById(R.id.exerciseGroupTabLayout);
        tabLayout.getTabAt(group.ordinal()).select();
        ShadowLooper.idleMainLooper();
        ExerciseTypeListFragment typeList = null;
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof ExerciseTypeListFragment && ((ExerciseTypeListFragment) f).getTrainingGroup() == group) {
                typeList = (ExerciseTypeListFragment) f;
            }
        }
        assertNotNull(typeList);
        int row = 0;
        while (typeList.itemList.get(row).getTrainingType() != type) {
            row++;
        }
        ListView types = typeList.getListView();
        types.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        return (ExerciseListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** Taps the list's add button and opens the editor it starts. */
    FragmentActivity add(ExerciseListFragment list) {
        list.addButton.performClick();
        return startedEditor();
    }

    FragmentActivity startedEditor() {
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ExerciseEditActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity editor = Robolectric.buildActivity(ExerciseEditActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    static void setName(FragmentActivity editor, String name) {
        ((android.widget.EditText) editor.findViewById(R.id.exercise_edit_fragment_edit_name)).setText(name);
    }

    /** Ticks the given rows of the editor's checked list, through each row's check box. */
    static void tick(FragmentActivity editor, int... rows) {
        ListView list = editor.findViewById(R.id.exercise_edit_fragment_list);
        ListAdapter adapter = list.getAdapter();
        for (int row : rows) {
            View view = adapter.getView(row, null, list);
            ((CheckBox) view.findViewById(R.id.checked_list_item_check_box)).performClick();
        }
    }

    /** Taps Done; returns the message of the refusal dialog, or null when the editor closed. */
    static String done(FragmentActivity editor) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(editor).clickMenuItem(R.id.menuitem_Done);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != before && dialog.isShowing()) {
            assertTrue(!editor.isFinishing());
            return String.valueOf(shadowOf(dialog).getMessage());
        }
        assertTrue(editor.isFinishing());
        return null;
    }

    List<DBExercise> custom(ExerciseType type) {
        List<DBExercise> result = new ArrayList<>();
        for (DBExercise e : ExerciseDatabase.getInstance(main.get()).queryExercises(type, false, false, null)) {
            if (e.getCustom() == 1) {
                result.add(e);
            }
        }
        return result;
    }

    /** Back on the list (it refreshes on resume): the titles it shows. */
    List<String> listedTitles(ExerciseListFragment list) {
        main.pause().resume();
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.exerciseListAdapter.getCount(); i++) {
            titles.add(String.valueOf(((ExerciseListItem) list.exerciseListAdapter.getItem(i)).getTitle()));
        }
        return titles;
    }

    @Test
    public void addIntervalsExercise() {
        ExerciseListFragment list = openList(TrainingGroup.STANDARD, ExerciseType.INTERVALS);
        FragmentActivity editor = add(list);
        setName(editor, "My thirds");
        tick(editor, 3);
        assertEquals(editor.getString(R.string.at_least_two_intervals_selected_warning), done(editor));
        tick(editor, 4);
        assertEquals(null, done(editor));

        List<DBExercise> saved = custom(ExerciseType.INTERVALS);
        assertEquals(1, saved.size());
        assertEquals("My thirds", saved.get(0).getTitle());
        assertEquals("1;0;3,4", saved.get(0).getParams());
        assertTrue(listedTitles(list).contains("My thirds"));
    }
}
