/*
 * Tests the main settings screen opened from MainActivity's Settings menu item. The checks cover
 * its summaries, the dialogs its entries open, the theme restart, the upgrade entry and the
 * generation of random developer results. Every test reads or writes SharedPreferences directly
 * and then checks the preference summaries, which are expected to follow the stored values. Every
 * activity built is recorded for close(). Locale and night mode are reset there because
 * AppCompatDelegate keeps them across activities.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.calrilia.allevik.inappbilling.UpgradeActivity;
import com.calrilia.allevik.settings.SettingsActivity;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import allevik.data.ExerciseDatabase;
import com.calrilia.allevik.dao.DBExerciseResult;
import clefs.DefaultClefs;
import prefs.PreferencesUtils;
import app.statistics.StatisticsLoader;
import android.widget.TextView;

/** Settings screen (J20): summaries and the dialogs that save from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Every activity built in a test, including the restarted settings screen in the theme test,
     * is collected here so close() can close each one.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private MainActivity main;
    private SettingsActivity settings;
    private PreferenceFragmentCompat fragment;

    @Before
    public void openSettings() {
        // Clearing the static database instance makes this test open the database anew.
        ExerciseDatabase.instance = null;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(main);
        this.main = main.get();
        idle();
        assertTrue(main.get().onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_Settings)));
        ActivityController<SettingsActivity> c =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        controllers.add(c);
        idle();
        settings = c.get();
        fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    @After
    public void close() {
        for (ActivityController<?> c : controllers) c.close();
        // AppCompatDelegate keeps the chosen locale and night mode statically, so resetting them
        // stops the language and theme tests from leaking into later tests.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        return PreferencesUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    private String summary(String key) {
        // String.valueOf turns a null summary into the text "null" instead of throwing, so such a
        // summary fails by comparison.
        return String.valueOf(pref(key).getSummary());
    }

    private void click(String key) {
        pref(key).performClick();
        idle();
    }

    private static void ok(AlertDialog dialog) {
        // Presses the positive button, then runs the work it posted, so the saved values are
        // visible to the next assertion.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void summariesShowTheStoredValuesAndFollowChanges() {
        // These are the defaults seen when nothing is stored: a 15-minute goal, a C3..B5 note
        // range, and no singing range, premium status or sign-in.
        assertEquals("15 minutes", summary("PREF_DAILY_PRACTICE_MINIMUM_DURATION"));
        assertEquals("C3 - B5", summary("octave_range"));
        assertEquals(settings.getString(R.string.settings_voice_range_not_set), summary("singing_range_pref"));
        assertEquals(settings.getString(R.string.piano_key_width_normal), summary("PREF_PIANO_KEY_WIDTH"));
        assertEquals(settings.getString(R.string.settings_upgrade_summary), summary("KEY_PREMIUM_UPGRADE"));
        assertEquals(settings.getString(R.string.settings_login_summary), summary("KEY_SIGN_IN_REGISTER"));
        assertEquals(settings.getString(R.string.school_need_to_sign_in), summary("KEY_JOIN_COURSE"));
        // With nobody signed in, joining a course is disabled and the delete-account entry is
        // hidden.
        assertFalse(pref("KEY_JOIN_COURSE").isEnabled());
        assertFalse(pref("KEY_DELETE_ACCOUNT").isVisible());
        assertEquals(settings.getString(R.string.settings_theme_type_system), summary("PREF_THEME"));
        assertEquals(settings.getString(DefaultClefs.defaultClefs[0].nameRes), summary("KEY_PREF_SING_CLEF"));

        prefs().edit().putInt("KEY_DAILY_PRACTICE_TIME_MINIMUM", 0).putInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", 40)
                .putInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", 64).putBoolean("KEY_PREMIUM_UPGRADE_STATUS", true)
                .putString("KEY_SIGNED_IN_USERNAME", "ann").putString("KEY_SIGNED_IN_PWD_HASH", "x1")
                .putString("KEY_COURSE_ID", "c1").putString("KEY_COURSE_NAME", "Class 4b")
                .putString("KEY_TEACHER_NAME", "Mr T").commit();
        // Idling lets any updates posted on the preference change reach the summaries before they
        // are read.
        idle();
        // A goal of 0 minutes is shown as "Not set" and not as "0 minutes".
        assertEquals("Not set", summary("PREF_DAILY_PRACTICE_MINIMUM_DURATION"));
        // 40 and 64 are E2 and E4 in MIDI numbering (12*3+4 and 12*5+4).
        assertEquals("E2 - E4", summary("singing_range_pref"));
        assertEquals(settings.getString(R.string.settings_is_premium_summary), summary("KEY_PREMIUM_UPGRADE"));
        assertEquals("ann", summary("KEY_SIGN_IN_REGISTER"));
        // The course name and the teacher's name are combined into a single argument for the
        // joined-course string.
        assertEquals(settings.getString(R.string.school_joined_in_course, "Class 4b(Mr T)"), summary("KEY_JOIN_COURSE"));
        assertTrue(pref("KEY_JOIN_COURSE").isEnabled());
        assertTrue(pref("KEY_DELETE_ACCOUNT").isVisible());
    }

    @Test
    public void dialogsSaveLanguageGoalKeyWidthAndClef() {
        click("KEY_LANGUAGE_PREF");
        AlertDialog language = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) language.findViewById(R.id.radioGroupLanguages)).check(R.id.radioLanguageGerman);
        ok(language);
        // Choosing German and pressing OK sets the application locales to the single tag "de".
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags());

        click("PREF_DAILY_PRACTICE_MINIMUM_DURATION");
        AlertDialog goal = ShadowAlertDialog.getLatestAlertDialog();
        EditText minutes = goal.findViewById(R.id.editTextDuration);
        // The dialog opens filled with the current goal, 15 by default.
        assertEquals("15", minutes.getText().toString());
        minutes.setText("25");
        ok(goal);
        assertEquals(25, prefs().getInt("KEY_DAILY_PRACTICE_TIME_MINIMUM", 0));
        assertEquals("25 minutes", summary("PREF_DAILY_PRACTICE_MINIMUM_DURATION"));
        // an emptied field keeps the goal
        click("PREF_DAILY_PRACTICE_MINIMUM_DURATION");
        goal = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) goal.findViewById(R.id.editTextDuration)).setText("");
        ok(goal);
        assertEquals(25, prefs().getInt("KEY_DAILY_PRACTICE_TIME_MINIMUM", 0));

        click("PREF_PIANO_KEY_WIDTH");
        AlertDialog width = ShadowAlertDialog.getLatestAlertDialog();
        // Normal width is checked by default; choosing Large stores 3 and updates the summary.
        assertEquals(R.id.radioNormal, ((RadioGroup) width.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        ((RadioGroup) width.findViewById(R.id.radioGroup)).check(R.id.radioLarge);
        ok(width);
        assertEquals(3, prefs().getInt("KEY_PIANO_KEY_WIDTH", 0));
        assertEquals(settings.getString(R.string.piano_key_width_large), summary("PREF_PIANO_KEY_WIDTH"));

        click("KEY_PREF_SING_CLEF");
        // Picks the second entry of the clef list. The stored index selects
        // DefaultClefs.defaultClefs[1], whose name the summary then shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(1, prefs().getInt("KEY_SINGING_CLEF", 0));
        assertEquals(settings.getString(DefaultClefs.defaultClefs[1].nameRes), summary("KEY_PREF_SING_CLEF"));
    }

    @Test
    public void themeIsSavedAndTheAppRestarts() {
        click("PREF_THEME");
        // The theme dialog is an androidx AlertDialog, so it is fetched through ShadowDialog
        // rather than ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radio1).performClick();
        idle();
        // The default of -1 tells an unset key apart from a stored 0.
        assertEquals(1, prefs().getInt("KEY_THEME", -1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent targets MainActivity with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // the restarted app's settings show the dark theme; choosing it again only closes the dialog
        ActivityController<SettingsActivity> again = Robolectric.buildActivity(SettingsActivity.class).setup();
        controllers.add(again);
        idle();
        settings = again.get();
        fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertEquals(settings.getString(R.string.settings_theme_type_dark), summary("PREF_THEME"));
        click("PREF_THEME");
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog opens with the stored theme's button checked.
        assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.radio1)).isChecked());
        dialog.findViewById(R.id.radio1).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Choosing the theme already in use starts no activity, so no restart happens.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void premiumEntryOpensUpgrade() {
        click("KEY_PREMIUM_UPGRADE");
        // The upgrade entry starts UpgradeActivity directly; no dialog is shown first.
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void developerEntryStoresRandomSessions() throws Exception {
        click("KEY_DEVELOPER_GENERATE_RANDOM_RESULTS");
        List<DBExerciseResult> results = ExerciseDatabase.getInstance(settings).getResultsNewestFirst();
        // Exactly 5000 results are expected right after the click returns and the looper idles, so
        // generation completes within the click.
        assertEquals(5000, results.size());
        // The 3L makes the whole product long arithmetic, since the millisecond count of three
        // years does not fit in an int.
        long threeYearsAgo = System.currentTimeMillis() - 3L * 365 * 24 * 3600 * 1000;
        for (DBExerciseResult r : results) {
            // 20..49 questions, 2 s each plus up to 19 s, stored after the result
            assertTrue(r.getDuration() >= 40 && r.getDuration() < 118);
            assertTrue(r.getDate().getTime() >= threeYearsAgo);
        }
        // the statistics of the last 30 days count the ones that fell into them
        main.findViewById(R.id.buttonStatistics).performClick();
        idle();
        // The statistics load on a separate thread. If it is still running, the test waits up to
        // 20 seconds and then idles so its posted results reach the view.
        Thread loader = StatisticsLoader.getInstance().loaderThread;
        if (loader != null) loader.join(20000);
        idle();
        String range = ((TextView) main.findViewById(R.id.txtRangeSuccessRate)).getText().toString();
        // Expects a percentage followed by a correct/total pair whose total is not zero, for
        // example "72% (36/50)".
        assertTrue(range, range.matches("\\d+% \\(\\d+/[1-9]\\d*\\)"));
    }
}
