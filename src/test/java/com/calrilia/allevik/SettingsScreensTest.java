/*
 * Drives the settings sub-screens the way a user reaches them, starting from MainActivity's
 * Settings menu item and going through the SettingsActivity preference fragment. A click on a
 * preference starts a screen, and that screen is built from the started intent, so the tests
 * follow the real navigation path. Results are checked both in the widgets and directly in
 * SharedPreferences. The Compose note-range screen has no views to find, so every Compose root
 * created during a test is captured through ViewRootForTest's creation callback. That screen is
 * then searched and clicked through its semantics tree. Every activity built is recorded, so
 * close() can shut them all and clear the callback.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.preference.PreferenceFragmentCompat;

import com.calrilia.allevik.settings.SettingsActivity;
import com.calrilia.allevik.settings.subscreens.SettingsNoteRangeActivity;
import com.calrilia.allevik.settings.subscreens.SingSensitivitySettingsActivity;
import com.calrilia.allevik.settings.subscreens.TempoSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import allevik.data.ExerciseDatabase;
import app.settings2.TonalExercisesSettingsDialog;
import info.ListenersFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import prefs.PreferencesUtils;

/** Settings sub-screens (J20): tempo, sing sensitivity, tonal exercises, note range, developer results. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Every activity built in a test is added here, in the order built, so that close() can close
     * each of them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Filled by the creation callback in creation order, so the last entry is always the newest
     * root, such as a just-opened dropdown popup.
     */
    private final List<ViewRootForTest> composeRoots = new ArrayList<>();
    private SettingsActivity settings;
    private PreferenceFragmentCompat fragment;

    @Before
    public void openSettings() {
        ExerciseDatabase.instance = null;
        // The callback is registered before any activity is built, so the roots those activities
        // create are captured too.
        ViewRootForTest.Companion.setOnViewCreatedCallback(root -> {
            composeRoots.add(root);
            return Unit.INSTANCE;
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(main);
        idle();
        // The Settings menu item only records a started intent under Robolectric, so start()
        // builds SettingsActivity from that intent.
        assertTrue(main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_Settings)));
        settings = start(SettingsActivity.class, shadowOf(main.get()).getNextStartedActivity());
        // The preferences live in the fragment hosted in main_fragment, and findPreference is
        // called on it.
        fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    @After
    public void close() {
        // Clearing the static callback keeps later tests from adding roots to this test's list.
        ViewRootForTest.Companion.setOnViewCreatedCallback(null);
        for (ActivityController<?> c : controllers) c.close();
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // Checks the started intent's target first, so a click that opens the wrong screen fails
        // here with both class names shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes along any extras the settings screen put into
        // it.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** Clicks a settings entry and starts the screen it asks for. */
    private <T extends android.app.Activity> T open(String key, Class<T> type) {
        // getNextStartedActivity hands back the intent this click started; if the click started
        // nothing, start() fails on a null intent.
        fragment.findPreference(key).performClick();
        return start(type, shadowOf(settings).getNextStartedActivity());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        return PreferencesUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    private static void type(EditText field, String text) {
        // Sets the text directly, without key events, and the screen under test reads it back when
        // OK is pressed.
        field.setText(text);
    }

    private static String latestMessage() {
        // Reads the newest android.app.AlertDialog shown; if no such dialog appeared, this throws.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void tempoScreenSavesAllFiveAndRefusesAnOutOfRangeValue() {
        TempoSettingsActivity tempo = open("PREF_TEMPO", TempoSettingsActivity.class);
        // The intervals field first shows 100 before anything is typed.
        assertEquals("100", tempo.intervalInput.getText().toString());
        type(tempo.intervalInput, "20");
        type(tempo.scalesInput, "90");
        type(tempo.melodiesInput, "120");
        // 500 is the upper bound and is accepted, while 501 in the next field is out of range and
        // makes the whole save refuse.
        type(tempo.chordProgsInput, "500");
        type(tempo.rhythmInput, "501");
        tempo.findViewById(R.id.tempoBtnOK).performClick();
        idle();
        assertEquals("Use values between 20 and 500", latestMessage());
        assertFalse(tempo.isFinishing());
        // The refused screen stays open and stores no value for the out-of-range field.
        assertFalse(prefs().contains("KEY_TEMPO_RHYTHM"));

        // Only the rhythm field is corrected; the other four keep the values typed above, so the
        // second save stores all five values.
        type(tempo.rhythmInput, "60");
        tempo.findViewById(R.id.tempoBtnOK).performClick();
        idle();
        assertTrue(tempo.isFinishing());
        assertEquals(20, prefs().getInt("KEY_TEMPO_INTERVALS", 0));
        assertEquals(90, prefs().getInt("KEY_TEMPO_SCALES", 0));
        assertEquals(120, prefs().getInt("KEY_TEMPO_MELODIES", 0));
        // The bounds themselves (20 for intervals, 500 for chord progressions) are stored as
        // typed.
        assertEquals(500, prefs().getInt("KEY_TEMPO_CHORDPROGS", 0));
        assertEquals(60, prefs().getInt("KEY_TEMPO_RHYTHM", 0));
    }

    @Test
    public void singSensitivitySavesAndRefusesZeroAndText() {
        SingSensitivitySettingsActivity screen = open("KEY_PREF_SING_SENSITIVITY", SingSensitivitySettingsActivity.class);
        assertEquals("30", screen.rangeInput.getText().toString());
        assertEquals("70", screen.minTimeInput.getText().toString());
        // Zero lies below the accepted range of 1..100.
        type(screen.rangeInput, "0");
        screen.findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals("Use values between 1 and 100", latestMessage());
        // Text that does not parse gets its own message, which differs from the range message.
        type(screen.rangeInput, "x");
        screen.findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals("Not a valid number", latestMessage());
        assertFalse(screen.isFinishing());
        assertFalse(prefs().contains("KEY_SINGING_SENSITIVITY_RANGE"));

        // Both ends of the range are accepted: 100 for the range field and 1 for the minimum time.
        type(screen.rangeInput, "100");
        type(screen.minTimeInput, "1");
        screen.findViewById(R.id.btnOK).performClick();
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(100, prefs().getInt("KEY_SINGING_SENSITIVITY_RANGE", 0));
        assertEquals(1, prefs().getInt("KEY_SINGING_SENSITIVITY_MIN_TIME", 0));
    }

    private TonalExercisesSettingsDialog openTonalDialog() {
        // The dialog is shown as a fragment, so after the click the test looks it up by its tag in
        // the activity's fragment manager.
        fragment.findPreference("PREF_TONAL_EXERCISES").performClick();
        idle();
        TonalExercisesSettingsDialog dialog = (TonalExercisesSettingsDialog)
                settings.getSupportFragmentManager().findFragmentByTag("TonalExercisesSettingsDialogFragment");
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void tonalExercisesDialogSavesAndOpensItsInfoPage() {
        TonalExercisesSettingsDialog dialog = openTonalDialog();
        assertEquals(View.VISIBLE, dialog.layoutMinorScaleSolfege.getVisibility());
        dialog.spinnerNoteNames.setSelection(1);
        dialog.spinnerTonalCenterSound.setSelection(2);
        // Idling lets the selection callbacks run before the visibility is checked.
        idle();
        // minor solfege applies to the first tone names only
        assertEquals(View.GONE, dialog.layoutMinorScaleSolfege.getVisibility());
        dialog.requireView().findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals(1, prefs().getInt("KEY_TONAL_EXERCISES_TONE_NAMES", 0));
        assertEquals(2, prefs().getInt("KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE", 0));
        // The minor-solfege flag is read with default false and must come back true, so it is
        // stored even though its row was hidden.
        assertTrue(prefs().getBoolean("KEY_SOLFEGE_MINOR_STARTS_AT_LA", false));
        // OK dismisses the dialog, so its tag is no longer found.
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("TonalExercisesSettingsDialogFragment"));

        // opened again it shows what was saved; "more info" replaces the settings with the info page
        dialog = openTonalDialog();
        assertEquals(1, dialog.spinnerNoteNames.getSelectedItemPosition());
        assertEquals(2, dialog.spinnerTonalCenterSound.getSelectedItemPosition());
        dialog.btnMoreInfo.performClick();
        idle();
        // The info page replaces the preference fragment in main_fragment, and the activity title
        // changes to the info title.
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof ListenersFragment);
        assertEquals(settings.getString(R.string.settings_tonal_exercises_info_title), settings.getTitle().toString());
    }

    // --- Compose note-range screen, driven through its semantics tree ---

    private static String text(SemanticsConfiguration config) {
        // A node with no Text property yields null, which never equals a wanted string, so such
        // nodes can't match.
        if (!config.contains(SemanticsProperties.INSTANCE.getText())) return null;
        StringBuilder sb = new StringBuilder();
        // A node's text can be split over several AnnotatedString parts; they are joined so the
        // whole text is compared.
        for (AnnotatedString s : config.get(SemanticsProperties.INSTANCE.getText())) sb.append(s.getText());
        return sb.toString();
    }

    /**
     * Depth-first search in pre-order, so with duplicate texts the first node in tree order is
     * found, which the note-range test relies on for the repeated "3".
     */
    private static SemanticsNode find(SemanticsNode node, String wanted, boolean clickable) {
        SemanticsConfiguration config = node.getConfig();
        // With clickable set, a node matches only if it also carries an OnClick action, so a label
        // with the same text is skipped.
        if (wanted.equals(text(config)) && (!clickable || config.contains(SemanticsActions.INSTANCE.getOnClick()))) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, wanted, clickable);
            if (found != null) return found;
        }
        return null;
    }

    private SemanticsNode find(ViewRootForTest root, String wanted) {
        // Measuring and laying out first makes the semantics tree reflect the latest state before
        // it is searched.
        root.measureAndLayoutForTest();
        return find(root.getSemanticsOwner().getRootSemanticsNode(), wanted, true);
    }

    @SuppressWarnings("unchecked")
    private static void click(SemanticsNode node) {
        AccessibilityAction<Function0<Boolean>> action =
                (AccessibilityAction<Function0<Boolean>>) node.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        // Invokes the click lambda directly rather than sending touch events, then lets the
        // resulting work run.
        action.getAction().invoke();
        settleCompose();
    }

    /** Runs what is due a bounded number of times: the dropdown's animation keeps posting frames. */
    private static void settleCompose() {
        // Stops as soon as the looper is idle. The cap of 300 tasks keeps an endless stream of
        // animation frames from hanging the test.
        for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Opens the dropdown showing {@code shown} (the n-th such button) and picks {@code choice} in its menu. */
    private void choose(ViewRootForTest screen, String shown, String choice) {
        // The dropdown opens in its own Compose root, so a rise in the root count shows it opened,
        // and the newest root is its menu.
        int before = composeRoots.size();
        click(find(screen, shown));
        assertTrue("dropdown opened", composeRoots.size() > before);
        ViewRootForTest menu = composeRoots.get(composeRoots.size() - 1);
        // The choice is searched only in the menu root, so the same text on the screen itself
        // can't be clicked by mistake. For example, choose(root, "5", "2") opens the button
        // showing 5 and picks 2 in its menu.
        click(find(menu, choice));
    }

    private boolean shows(ViewRootForTest screen, String wanted) {
        // Passing clickable as false lets plain error text match, since error text has no click
        // action.
        screen.measureAndLayoutForTest();
        return find(screen.getSemanticsOwner().getRootSemanticsNode(), wanted, false) != null;
    }

    @Test
    public void noteRangeScreenRefusesBadRangesAndSaves() {
        SettingsNoteRangeActivity screen = open("octave_range", SettingsNoteRangeActivity.class);
        // The newest captured root is the one the note-range screen just created.
        ViewRootForTest root = composeRoots.get(composeRoots.size() - 1);
        String invalid = screen.getString(R.string.settings_note_range_screen_error_range_invalid);
        String tooSmall = screen.getString(R.string.settings_note_range_screen_error_range_min);
        String save = screen.getString(R.string.settings_note_range_screen_save);
        // stored default C3..B5: lowest C / octave 3, highest B / octave 5
        assertNotNull(find(root, "C"));
        assertNotNull(find(root, "B"));

        choose(root, "5", "2"); // highest B2, below C3
        // Once the highest note is below the lowest, saving must show the invalid-range error and
        // leave the screen open.
        click(find(root, save));
        assertTrue(shows(root, invalid));
        assertFalse(screen.isFinishing());

        // After the first change, the button for the highest octave shows "2", so this search
        // finds it.
        choose(root, "2", "3"); // highest B3: less than an octave above C3
        click(find(root, save));
        // Only the too-small error is expected now, not the invalid one, so the two checks are
        // told apart.
        assertTrue(shows(root, tooSmall));
        assertFalse(shows(root, invalid));
        assertFalse(screen.isFinishing());

        choose(root, "C", "D"); // lowest D3
        choose(root, "3", "2"); // lowest D2 (the first "3" is the lowest octave)
        click(find(root, save));
        assertTrue(screen.isFinishing());
        // These are MIDI-style numbers with C-1 at 0: D2 = 12*3+2 = 38 and B3 = 12*4+11 = 59,
        // matching the summary checked below.
        assertEquals(38, prefs().getInt("KEY_OCTAVE_RANGE_MIN_NOTE", 0));
        assertEquals(59, prefs().getInt("KEY_OCTAVE_RANGE_MAX_NOTE", 0));
        assertEquals("D2 - B3", String.valueOf(fragment.findPreference("octave_range").getSummary()));
    }
}
