/*
 * Drives the custom-exercise editor end to end under Robolectric. openList walks MainActivity from
 * home to one exercise type's list, and add or startedEditor launch ExerciseEditActivity from the
 * intent the list started. tick, setName, spinner selections and the dialog helpers fill in the
 * form. done taps the Done menu item and reports either the refusal message or that the editor
 * finished. custom then reads the stored custom rows, so the tests can check their params string
 * and the refreshed list. The main field is set only by openList or add's openList call, so that
 * must run before startedEditor, custom, listedTitles or contextItem.
 */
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
import com.calrilia.allevik.inappbilling.UpgradeActivity;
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
public class ExerciseEditTest {

    /**
     * Controller of the MainActivity opened by openList. It stays null until openList runs, and
     * every helper that reads the list, the database context or started intents depends on it.
     */
    ActivityController<MainActivity> main;
    /**
     * Controller of the latest editor, kept so a test can recreate it as a rotation would.
     */
    ActivityController<ExerciseEditActivity> editorController;

    @org.junit.Before
    public void freshDatabase() {
        // the database singleton would otherwise outlive the test's own files
        ExerciseDatabase.instance = null;
        // spinners report a selection on layout, as on a device, not inside setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @org.junit.After
    public void defaultSpinners() {
        // Clearing the property gives later test classes Robolectric's default spinner behaviour
        // back.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Home → Exercises → the group's tab → the type's row: the exercise list of the type. */
    ExerciseListFragment openList(TrainingGroup group, ExerciseType type) {
        // The activity is fully set up and idled before the click, so the home fragment and its
        // buttons are in place.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.buttonExercises).performClick();
        ShadowLooper.idleMainLooper();
        ExerciseGroupTabsFragment tabs = (ExerciseGroupTabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        TabLayout tabLayout = tabs.requireView().findViewById(R.id.exerciseGroupTabLayout);
        // Tabs are selected by the group's ordinal, so this relies on the tab order matching
        // TrainingGroup's declaration order.
        tabLayout.getTabAt(group.ordinal()).select();
        ShadowLooper.idleMainLooper();
        ExerciseTypeListFragment typeList = null;
        // The tabs' child manager can hold type lists for several groups, so only the list whose
        // group matches is taken. If several match, the last one wins.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof ExerciseTypeListFragment && ((ExerciseTypeListFragment) f).getTrainingGroup() == group) {
                typeList = (ExerciseTypeListFragment) f;
            }
        }
        assertNotNull(typeList);
        int row = 0;
        // Scans the type list's rows until the type matches. A type not listed runs past the end
        // and throws from get.
        while (typeList.itemList.get(row).getTrainingType() != type) {
            row++;
        }
        ListView types = typeList.getListView();
        // Clicks by position with a null view, passing the row as the id too. The handler then
        // replaces the main container with that type's exercise list.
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
        // getNextStartedActivity consumes the intent, so each started intent can be turned into an
        // editor only once.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ExerciseEditActivity.class.getName(), started.getComponent().getClassName());
        // Android hands the intent to the new activity through a Parcel (a copy of its extras)
        android.os.Parcel parcel = android.os.Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Because the editor gets a copy of the extras, it cannot share extra objects with the
        // list's intent, which matches how the editor receives them on a device.
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        editorController = Robolectric.buildActivity(ExerciseEditActivity.class, delivered).setup();
        FragmentActivity editor = editorController.get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    static void setName(FragmentActivity editor, String name) {
        ((android.widget.EditText) editor.findViewById(R.id.exercise_edit_fragment_edit_name)).setText(name);
    }

    /** Ticks the given rows of the editor's checked list, through each row's check box. */
    static void tick(FragmentActivity editor, int... rows) {
        // getView with a null convertView builds a new row view for each position, so rows need
        // not be on screen. The click goes through the row's check box, so the box's own handler
        // updates the adapter.
        ListView list = editor.findViewById(R.id.exercise_edit_fragment_list);
        ListAdapter adapter = list.getAdapter();
        for (int row : rows) {
            View view = adapter.getView(row, null, list);
            ((CheckBox) view.findViewById(R.id.checked_list_item_check_box)).performClick();
        }
    }

    /** Taps Done; returns the message of the refusal dialog, or null when the editor closed. */
    static String done(FragmentActivity editor) {
        // The dialog shown before the tap is remembered, so a leftover dialog from an earlier step
        // is not taken for a new refusal.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(editor).clickMenuItem(R.id.menuitem_Done);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A new, showing dialog means Done was refused and the editor must stay open.
        // String.valueOf turns a null message into "null" rather than throwing.
        if (dialog != null && dialog != before && dialog.isShowing()) {
            assertTrue(!editor.isFinishing());
            return String.valueOf(shadowOf(dialog).getMessage());
        }
        // No new dialog means Done was accepted, so the editor must already be finishing.
        assertTrue(editor.isFinishing());
        return null;
    }

    List<DBExercise> custom(ExerciseType type) {
        List<DBExercise> result = new ArrayList<>();
        // Reads the type's rows and keeps only those with custom set to 1, which leaves out the
        // app's built-in exercises.
        for (DBExercise e : ExerciseDatabase.getInstance(main.get()).queryExercises(type, false, false, null)) {
            if (e.getCustom() == 1) {
                result.add(e);
            }
        }
        return result;
    }

    /** Back on the list (it refreshes on resume): the titles it shows. */
    List<String> listedTitles(ExerciseListFragment list) {
        // Pausing and resuming the main activity fires the list's resume refresh. Idling lets any
        // reload posted from there finish before the adapter is read.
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
        // Row 3 alone is refused. After row 4 is also ticked Done passes, and the stored params
        // end in "3,4", the ticked rows.
        tick(editor, 3);
        assertEquals(editor.getString(R.string.at_least_two_intervals_selected_warning), done(editor));
        tick(editor, 4);
        assertEquals(null, done(editor));

        List<DBExercise> saved = custom(ExerciseType.INTERVALS);
        assertEquals(1, saved.size());
        assertEquals("My thirds", saved.get(0).getTitle());
        assertEquals("1;0;3,4", saved.get(0).getParams());
        List<String> titles = listedTitles(list);
        assertTrue(titles.contains("My thirds"));

        // and it trains: its row opens the start dialog, Start opens the training screen
        int row = titles.indexOf("My thirds");
        list.exerciseListView.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment start = (androidx.fragment.app.DialogFragment)
                main.get().getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog");
        // The start dialog's exid argument is the id of the row just saved, so the list shows the
        // new exercise rather than a built-in one.
        assertEquals((long) saved.get(0).getId(), start.requireArguments().getLong("exid"));
        start.requireDialog().findViewById(R.id.btnStartExercise).performClick();
        ShadowLooper.idleMainLooper();
        // Start replaces the main container with the training screen.
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof app.training.TrainingIdentFragment);
    }

    /** The dialog shown last (android or appcompat AlertDialog). */
    static android.app.Dialog latestDialog() {
        // ShadowDialog tracks both kinds of dialog, whereas ShadowAlertDialog.getLatestAlertDialog
        // only finds android ones.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void addChordsExerciseWithCustomChord() {
        ExerciseListFragment list = openList(TrainingGroup.STANDARD, ExerciseType.CHORDS);
        FragmentActivity editor = add(list);
        // Custom chords are premium: an unpaid user goes to the upgrade screen.
        editor.findViewById(R.id.buttonAddCustomChord).performClick();
        // Without premium, the first tap only starts UpgradeActivity and opens no chord dialog.
        assertEquals(UpgradeActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // Writing the stored premium flag directly unlocks the button for the second tap.
        purchase.PurchaseUtils.saveBoolean(editor, "KEY_PREMIUM_UPGRADE_STATUS", true);
        editor.findViewById(R.id.buttonAddCustomChord).performClick();
        android.app.Dialog dialog = latestDialog();
        // Choosing radioButton9 and OK adds one custom chord and closes the dialog. That chord
        // alone is still refused, and ticking row 1 as well lets Done pass.
        dialog.findViewById(R.id.radioButton9).performClick();
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals(editor.getString(R.string.at_least_two_chord_selected_warning), done(editor));
        tick(editor, 1);
        setName(editor, "Ninth");
        assertEquals(null, done(editor));

        // The params split on ";" into two "0" fields and then the chords joined by "I". The
        // custom chord comes first, and row 1 turns out to be the first entry of
        // ChordTypes.chordTypes.
        String[] params = custom(ExerciseType.CHORDS).get(0).getParams().split(";");
        assertEquals("0", params[0]);
        assertEquals("0", params[1]);
        String[] chords = params[2].split("I");
        assertEquals(2, chords.length);
        // dominant seventh + ninth, then the first listed chord type
        assertEquals(4, app.allevik.theory.Chord.parse(chords[0]).intervals.length);
        assertEquals(((app.allevik.theory.Chord) app.allevik.theory.ChordTypes.chordTypes.get(0)).toCode(), chords[1]);
        assertTrue(listedTitles(list).contains("Ninth"));
    }

    @Test
    public void chordsEditorWithNothingTickedIsRecreated() {
        // recreate() destroys the editor and builds a new one from its saved state. Done on the
        // rebuilt editor must still give the same refusal.
        add(openList(TrainingGroup.STANDARD, ExerciseType.CHORDS));
        // a rotation saves the editor's exercise with an empty chord list and reads it back
        editorController.recreate();
        ShadowLooper.idleMainLooper();
        FragmentActivity editor = editorController.get();
        assertEquals(editor.getString(R.string.at_least_two_chord_selected_warning), done(editor));
    }

    @Test
    public void addScalesExercise() {
        ExerciseListFragment list = openList(TrainingGroup.STANDARD, ExerciseType.SCALES);
        FragmentActivity editor = add(list);
        // One scale is refused. With rows 0 and 1 ticked, the params are "1;" followed by the
        // codes of allScales entries 0 and 1 joined by "I".
        tick(editor, 0);
        assertEquals(editor.getString(R.string.at_least_two_scale_selected_warning), done(editor));
        tick(editor, 1);
        assertEquals(null, done(editor));
        assertEquals("1;" + scaleCode(0) + "I" + scaleCode(1), custom(ExerciseType.SCALES).get(0).getParams());
    }

    static String scaleCode(int n) {
        return ((app.allevik.theory.Scale) app.allevik.theory.Scales.allScales.get(n)).toCode();
    }

    @Test
    public void addMelodiesExercise() {
        ExerciseListFragment list = openList(TrainingGroup.STANDARD, ExerciseType.MELODIES);
        FragmentActivity editor = add(list);
        tick(editor, 4);
        // The literal English message holds only while the test runs in an English locale.
        assertEquals("Select at least two intervals", done(editor));
        tick(editor, 6);
        ((android.widget.Spinner) editor.findViewById(R.id.exercise_edit_options_melodies_steps_count)).setSelection(2);
        ((android.widget.Spinner) editor.findViewById(R.id.exercise_edit_options_melodies_spinner_direction)).setSelection(1);
        assertEquals(null, done(editor));
        // Ticked rows 4 and 6 are stored as "5,7". Steps-count position 2 and direction position 1
        // give the surrounding "3" and "-1".
        assertEquals("3;5,7;-1", custom(ExerciseType.MELODIES).get(0).getParams());
        // each row lists its possible intervals
        listedTitles(list);
        for (int i = 0; i < list.exerciseListAdapter.getCount(); i++) {
            String subtitle = String.valueOf(((ExerciseListItem) list.exerciseListAdapter.getItem(i)).getSubtitle());
            assertTrue(subtitle, subtitle.matches("Possible intervals: \\S.*"));
        }
    }

    @Test
    public void addChordInversionsExercise() {
        ExerciseListFragment list = openList(TrainingGroup.STANDARD, ExerciseType.CHORD_INVERSIONS);
        FragmentActivity editor = add(list);
        // Nothing ticked is refused before any field is set.
        assertEquals(editor.getString(R.string.at_least_one_chord_selected_warning), done(editor));
        tick(editor, 0);
        setName(editor, "Both voicings");
        // close and open
        ((android.widget.Spinner) editor.findViewById(R.id.exercise_edit_options_chords_spinner_voicing)).setSelection(2);
        assertEquals(null, done(editor));
        // Row 0 of the editor is the first of getAvailableChords, and voicing position 2 becomes
        // the leading "2" of the params.
        String first = exercise.edit.ChordInversionFragment.getAvailableChords().get(0).toCode();
        assertEquals("2;" + first, custom(ExerciseType.CHORD_INVERSIONS).get(0).getParams());
        assertTrue(listedTitles(list).contains("Both voicings"));
    }

    @Test
    public void addSolfegeNoteExercise() {
        ExerciseListFragment list = openList(TrainingGroup.SOLFEGE, ExerciseType.SOLFEGE_NOTE);
        FragmentActivity editor = add(list);
        // Row 0 alone is refused. With rows 0 and 7 the params become the major scale code
        // followed by ";1,5;".
        tick(editor, 0);
        assertEquals(editor.getString(R.string.at_least_two_tones), done(editor));
        tick(editor, 7);
        assertEquals(null, done(editor));
        assertEquals(majorCode() + ";1,5;", custom(ExerciseType.SOLFEGE_NOTE).get(0).getParams());
    }

    static String majorCode() {
        return ((app.allevik.theory.Scale) app.allevik.theory.Scales.majorScales.get(0)).toCode();
    }

    @Test
    public void addSolfegeMelodyExercise() {
        ExerciseListFragment list = openList(TrainingGroup.SOLFEGE, ExerciseType.SOLFEGE_MELODY);
        FragmentActivity editor = add(list);
        assertEquals(editor.getString(R.string.at_least_two_tones), done(editor));
        // Rows 0, 4 and 7 are stored as "1,3,5", and melody-length position 1 as "3".
        tick(editor, 0, 4, 7);
        ((android.widget.Spinner) editor.findViewById(R.id.exercise_edit_options_melody_length)).setSelection(1);
        assertEquals(null, done(editor));
        assertEquals(majorCode() + ";1,3,5;3;", custom(ExerciseType.SOLFEGE_MELODY).get(0).getParams());
    }

    @Test
    public void addTonalMelodiesExercise() {
        ExerciseListFragment list = openList(TrainingGroup.SOLFEGE, ExerciseType.TONAL_MELODIES);
        FragmentActivity editor = add(list);
        // The fragment's spinner fields are set directly. Scale position 1 and note-count position
        // 3 give the stored "0;5;1;0".
        exercise.edit.TonalMelodiesExerciseFragment tonal = (exercise.edit.TonalMelodiesExerciseFragment)
                editor.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        tonal.scaleSpinner.setSelection(1);
        tonal.noteCountSpinner.setSelection(3);
        assertEquals(null, done(editor));
        assertEquals("0;5;1;0", custom(ExerciseType.TONAL_MELODIES).get(0).getParams());
    }

    @Test
    public void addSingIntervalExercise() {
        ExerciseListFragment list = openList(TrainingGroup.SING, ExerciseType.SING_INTERVAL);
        FragmentActivity editor = add(list);
        // Nothing ticked is refused. Row 7 with direction position 1 is stored as "-1;7".
        assertEquals("Select at least one interval", done(editor));
        tick(editor, 7);
        ((android.widget.Spinner) editor.findViewById(R.id.exercise_edit_options_intervals_spinner_direction)).setSelection(1);
        assertEquals(null, done(editor));
        assertEquals("-1;7", custom(ExerciseType.SING_INTERVAL).get(0).getParams());
    }

    @Test
    public void addChordProgressionsExercise() {
        ExerciseListFragment list = openList(TrainingGroup.STANDARD, ExerciseType.CHORD_PROGRESSIONS);
        FragmentActivity editor = add(list);
        ListView chords = editor.findViewById(R.id.exercise_edit_fragment_list);
        // add I, then V, then try I again (refused: already listed)
        addChord(editor, 0);
        addChord(editor, 7);
        editor.findViewById(R.id.exercise_edit_fragment_chord_progs_add_button).performClick();
        android.app.Dialog again = latestDialog();
        // OK on a chord already listed leaves the dialog showing, and Cancel then closes it
        // without adding anything.
        again.findViewById(R.id.btnOK).performClick();
        assertTrue(again.isShowing());
        again.findViewById(R.id.btnCancel).performClick();
        assertEquals(2, chords.getAdapter().getCount());
        // tap V, confirm the delete
        chords.performItemClick(null, 1, 1);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, chords.getAdapter().getCount());
        assertEquals("Select at least two chords", done(editor));
        addChord(editor, 5);
        assertEquals(null, done(editor));

        DBExercise saved = custom(ExerciseType.CHORD_PROGRESSIONS).get(0);
        // Reading the saved row back through ChordProgressionExercise checks that the stored
        // params parse into the two chords that were kept.
        assertTrue(saved.getParams(), saved.getParams().startsWith("Y") && saved.getParams().endsWith(";2"));
        app.exercise3.ChordProgressionExercise read = new app.exercise3.ChordProgressionExercise(saved);
        assertEquals(2, read.chordNames.size());
    }

    /** The add button's dialog with the chords of the given degrees chosen, then OK. */
    static void addChord(FragmentActivity editor, int... degrees) {
        editor.findViewById(R.id.exercise_edit_fragment_chord_progs_add_button).performClick();
        android.app.Dialog dialog = latestDialog();
        int[] rows = {R.id.spinnerChordDegree1, R.id.spinnerChordDegree2, R.id.spinnerChordDegree3};
        for (int i = 0; i < degrees.length; i++) {
            ((android.widget.Spinner) dialog.findViewById(rows[i])).setSelection(degrees[i]);
        }
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void addChordProgressionsOfProgressions() {
        ExerciseListFragment list = openList(TrainingGroup.STANDARD, ExerciseType.CHORD_PROGRESSIONS);
        FragmentActivity editor = add(list);
        ((android.widget.Spinner) editor.findViewById(R.id.exercise_edit_options_chordprogs_type)).setSelection(1);
        ((android.widget.Spinner) editor.findViewById(R.id.exercise_edit_options_chord_progs_length)).setSelection(1);
        // Idling lets the layout-driven spinner selections reach the editor's listeners, so the
        // list switches to three-chord progressions before any are added.
        ShadowLooper.idleMainLooper();
        ListView progressions = editor.findViewById(R.id.exercise_edit_fragment_list);
        // One progression is refused. After two more are added and the second entry (0, 9, 7) is
        // deleted, two remain: the params start with "X", and the second one read back has three
        // chords.
        addChord(editor, 0, 5, 7);
        assertEquals("Select at least two progressions", done(editor));
        addChord(editor, 0, 9, 7);
        addChord(editor, 2, 7, 0);
        // tap the second progression, confirm the delete
        progressions.performItemClick(null, 1, 1);
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, progressions.getAdapter().getCount());
        assertEquals(null, done(editor));

        DBExercise saved = custom(ExerciseType.CHORD_PROGRESSIONS).get(0);
        assertTrue(saved.getParams(), saved.getParams().startsWith("X"));
        app.exercise3.ChordProgressionExercise read = new app.exercise3.ChordProgressionExercise(saved);
        assertEquals(2, read.progressions.size());
        assertEquals(3, read.progressions.get(1).chordsInRootPos.size());
    }

    @Test
    public void progressionsOfAnotherLengthAreNoDuplicates() {
        FragmentActivity editor = add(openList(TrainingGroup.STANDARD, ExerciseType.CHORD_PROGRESSIONS));
        ((android.widget.Spinner) editor.findViewById(R.id.exercise_edit_options_chordprogs_type)).setSelection(1);
        android.widget.Spinner length = editor.findViewById(R.id.exercise_edit_options_chord_progs_length);
        length.setSelection(1);
        ShadowLooper.idleMainLooper();
        // Adds a three-chord progression, then switches to two chords and adds one that starts the
        // same way. Both stay listed, so a shorter prefix does not count as a duplicate.
        addChord(editor, 0, 5, 7);
        // two chords that start as the three-chord progression does
        length.setSelection(0);
        ShadowLooper.idleMainLooper();
        addChord(editor, 0, 5);
        assertEquals(2, ((ListView) editor.findViewById(R.id.exercise_edit_fragment_list)).getAdapter().getCount());
    }

    @Test
    public void addRhythmExercise() {
        ExerciseListFragment list = openList(TrainingGroup.RHYTHM, ExerciseType.RHYTHM_DICTATION);
        FragmentActivity editor = add(list);
        ListView items = editor.findViewById(R.id.exercise_edit_fragment_list);
        // Each addItem opens the add dialog and accepts its default choice with OK.
        addItem(editor, R.id.exercise_edit_fragment_rhythmdict_add_note);
        addItem(editor, R.id.exercise_edit_fragment_rhythmdict_add_rest);
        assertEquals(2, items.getAdapter().getCount());
        // the add dialog's Cancel adds nothing
        editor.findViewById(R.id.exercise_edit_fragment_rhythmdict_add_rest).performClick();
        android.app.Dialog dialog = latestDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        assertTrue(!dialog.isShowing());
        // tapping the note removes it: a rest alone is refused
        items.performItemClick(null, 0, 0);
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("Add at least 2 items", done(editor));
        addItem(editor, R.id.exercise_edit_fragment_rhythmdict_add_note);
        ((android.widget.Spinner) editor.findViewById(R.id.exercise_edit_options_rhythmdict_timesig)).setSelection(3);
        assertEquals(null, done(editor));
        assertEquals("q;q;1;3;4", custom(ExerciseType.RHYTHM_DICTATION).get(0).getParams());
    }

    static void addItem(FragmentActivity editor, int button) {
        // Opens an add dialog and accepts its defaults with OK. The dialog must then be closed.
        editor.findViewById(button).performClick();
        android.app.Dialog dialog = latestDialog();
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void cancelAndUpgradeGate() {
        ExerciseListFragment list = openList(TrainingGroup.STANDARD, ExerciseType.INTERVALS);
        FragmentActivity editor = add(list);
        tick(editor, 1, 2);
        // Cancel finishes the editor without saving, so no custom interval exercise exists
        // afterwards.
        shadowOf(editor).clickMenuItem(R.id.menuitem_Cancel);
        assertTrue(editor.isFinishing());
        assertEquals(0, custom(ExerciseType.INTERVALS).size());

        editor = add(list);
        tick(editor, 1, 2);
        assertEquals(null, done(editor));
        // one custom exercise is free; the next one needs the upgrade
        list.addButton.performClick();
        // The second add starts UpgradeActivity instead of the editor.
        assertEquals(UpgradeActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // editing one of the app's own exercises needs the upgrade too
        listedTitles(list);
        int row = 0;
        // Finds the first built-in row, with custom at 0. Edit (item 0) on that row must also
        // start UpgradeActivity.
        while (((ExerciseListItem) list.exerciseListAdapter.getItem(row)).getExercise().custom != 0) {
            row++;
        }
        contextItem(0, row);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theoryExercisesRefused() {
        ExerciseListFragment list = openList(TrainingGroup.THEORY, ExerciseType.THEORY_INTERVALS_IDENT);
        // The add button is gone for theory exercises, and Edit on the first row shows a refusal
        // message instead of starting any activity.
        assertEquals(View.GONE, list.addButton.getVisibility());
        contextItem(0, 0);
        assertEquals("Theory exercises can not be added, deleted or edited.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(null, shadowOf(main.get()).getNextStartedActivity());
    }

    /** A custom intervals exercise stored before the app starts; with a session result if asked. */
    static DBExercise stored(boolean withResult) {
        // Uses the same intervals params as addIntervalsExercise, "1;0;3,4", so the editor opens
        // with rows 3 and 4 ticked.
        return stored(ExerciseType.INTERVALS, "1;0;3,4", withResult);
    }

    static DBExercise stored(ExerciseType type, String params, boolean withResult) {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        DBExercise mine = allevik.data.ExerciseFactory.createExercise("Mine", type, params, 1, null);
        // Custom is set to 1 so custom() and the upgrade gate see this row as user-made.
        // insertExercise gives it the id that saveResult and the tests use.
        mine.setCustom(1);
        ExerciseDatabase db = ExerciseDatabase.getInstance(context);
        db.insertExercise(mine);
        if (withResult) {
            // Stores one result, with the current date and an empty ScoreBoard. Whether a result
            // exists decides if an edit archives the row or updates it in place.
            db.saveResult(null, mine.getId(), new java.util.Date(), new app.training.ScoreBoard(), null);
        }
        return mine;
    }

    /** Long-press menu of the list row titled title: item 0 edit, 1 delete, 2 duplicate. */
    void contextItem(ExerciseListFragment list, int itemId, String title) {
        // Scans the adapter for the title. A title that is not listed runs past the end and fails.
        int row = 0;
        while (!String.valueOf(((ExerciseListItem) list.exerciseListAdapter.getItem(row)).getTitle()).equals(title)) {
            row++;
        }
        contextItem(itemId, row);
    }

    void contextItem(int itemId, final int position) {
        // This menu item returns an AdapterContextMenuInfo at the given position, so the list's
        // context handler sees which row was long-pressed. The item is dispatched through the
        // activity's onMenuItemSelected with the context-menu feature, as the framework would.
        org.robolectric.fakes.RoboMenuItem item = new org.robolectric.fakes.RoboMenuItem(itemId) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
        main.get().onMenuItemSelected(android.view.Window.FEATURE_CONTEXT_MENU, item);
    }

    static boolean[] ticked(FragmentActivity editor) {
        ListView list = editor.findViewById(R.id.exercise_edit_fragment_list);
        // Reads the checked array of the editor list's CheckedListAdapter, one entry per row.
        return ((exercise.edit.CheckedListAdapter) list.getAdapter()).checked;
    }

    @Test
    public void editKeepsResultsOnArchivedCopy() {
        // With a stored result, Done keeps the old row archived with its old params and its
        // result. The edited exercise is saved as a new row with a new id.
        DBExercise mine = stored(true);
        ExerciseListFragment list = openList(TrainingGroup.STANDARD, ExerciseType.INTERVALS);
        contextItem(list, 0, "Mine");
        FragmentActivity editor = startedEditor();
        // The stored "3,4" shows as rows 3 and 4 ticked and row 7 not. Ticking row 7 gives
        // "3,4,7".
        assertTrue(ticked(editor)[3] && ticked(editor)[4] && !ticked(editor)[7]);
        tick(editor, 7);
        assertEquals(null, done(editor));

        ExerciseDatabase db = ExerciseDatabase.getInstance(editor);
        DBExercise archived = db.getExerciseById(mine.getId());
        assertEquals(Integer.valueOf(1), archived.getArchived());
        assertEquals("1;0;3,4", archived.getParams());
        assertEquals(1, db.getResultsForExercise(mine.getId()).size());
        // custom() returns only the new row, so the archived copy is left out of this listing.
        List<DBExercise> current = custom(ExerciseType.INTERVALS);
        assertEquals(1, current.size());
        assertEquals("1;0;3,4,7", current.get(0).getParams());
        assertTrue(!current.get(0).getId().equals(mine.getId()));
    }

    @Test
    public void editWithoutResultsUpdatesInPlace() {
        // With no result, the edit updates the same row: same id, new params and new title.
        DBExercise mine = stored(false);
        ExerciseListFragment list = openList(TrainingGroup.STANDARD, ExerciseType.INTERVALS);
        contextItem(list, 0, "Mine");
        FragmentActivity editor = startedEditor();
        tick(editor, 7);
        setName(editor, "Mine too");
        assertEquals(null, done(editor));

        List<DBExercise> current = custom(ExerciseType.INTERVALS);
        assertEquals(1, current.size());
        assertEquals(mine.getId(), current.get(0).getId());
        assertEquals("1;0;3,4,7", current.get(0).getParams());
        assertTrue(listedTitles(list).contains("Mine too"));
    }

    @Test
    public void editSolfegeMelodyShowsItsNotes() {
        // Opening the stored "1,3,5" ticks rows 0, 4 and 7 and sets melody length 1, the reverse
        // of addSolfegeMelodyExercise. Ticking row 2 adds "2".
        DBExercise mine = stored(ExerciseType.SOLFEGE_MELODY, majorCode() + ";1,3,5;3;", false);
        ExerciseListFragment list = openList(TrainingGroup.SOLFEGE, ExerciseType.SOLFEGE_MELODY);
        contextItem(list, 0, "Mine");
        FragmentActivity editor = startedEditor();
        assertTrue(ticked(editor)[0] && ticked(editor)[4] && ticked(editor)[7] && !ticked(editor)[2]);
        assertEquals(1, ((android.widget.Spinner) editor.findViewById(R.id.exercise_edit_options_melody_length)).getSelectedItemPosition());
        tick(editor, 2);
        assertEquals(null, done(editor));
        assertEquals(majorCode() + ";1,2,3,5;3;", ExerciseDatabase.getInstance(editor).getExerciseById(mine.getId()).getParams());
    }

    @Test
    public void duplicateInsertsCopy() {
        DBExercise mine = stored(false);
        // Premium is stored first because a second custom exercise needs the upgrade, as
        // cancelAndUpgradeGate shows.
        purchase.PurchaseUtils.saveBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "KEY_PREMIUM_UPGRADE_STATUS", true);
        ExerciseListFragment list = openList(TrainingGroup.STANDARD, ExerciseType.INTERVALS);
        // Item 2 is duplicate. Done inserts a copy with the same params and leaves the original
        // row titled "Mine".
        contextItem(list, 2, "Mine");
        FragmentActivity editor = startedEditor();
        setName(editor, "Copy");
        assertEquals(null, done(editor));

        List<DBExercise> current = custom(ExerciseType.INTERVALS);
        assertEquals(2, current.size());
        DBExercise original = ExerciseDatabase.getInstance(editor).getExerciseById(mine.getId());
        assertEquals("Mine", original.getTitle());
        for (DBExercise e : current) {
            assertEquals("1;0;3,4", e.getParams());
        }
        assertTrue(listedTitles(list).contains("Copy"));
    }
}
