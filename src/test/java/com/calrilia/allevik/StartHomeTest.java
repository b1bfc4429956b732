/*
 * Checks app start, the home-screen buttons, the general menu and the About screen by driving
 * MainActivity and the activities it launches. Before each test the database singleton is reset,
 * SyncWorker is stopped, and a LocalServer is started with its base URL written to preferences
 * before any activity reads it. After each test every controller is closed, the worker and server
 * are stopped, and app locales are cleared so a locale set by one test cannot leak into the next.
 * Robolectric does not launch started activities, so tests take the next started intent and build
 * that activity themselves.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.calrilia.allevik.dao.DBExerciseGroup;
import com.calrilia.allevik.inappbilling.UpgradeActivity;
import com.calrilia.allevik.localserver.LocalServer;
import com.calrilia.allevik.settings.SettingsActivity;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import allevik.data.ExerciseDatabase;
import app.exercise.ExerciseGroupTabsFragment;
import app.learn.TopicsListFragment;
import app.statistics.StatisticsFragment;
import app.training.ExerciseStartDialog;
import app.util2.HomeScreenFragment;
import exercise.ui.ExerciseGroupListFragment;
import prefs.PreferencesUtils;
import sync.SyncWorker;

/** J1 start, J2 home buttons and general menu, J3 About, all from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {

    /**
     * Every controller a test creates is kept here so stop can close them all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    private LocalServer server;

    @Before
    public void freshSingletons() throws Exception {
        ExerciseDatabase.instance = null;
        SyncWorker.stop();
        // The server must be running and its URL stored before start(), because the app reads the
        // base URL when it starts.
        server = new LocalServer().start();
        prefs().edit().putString("KEY_SERVER_BASE_URL", server.baseUrl()).commit();
    }

    @After
    public void stop() {
        for (ActivityController<?> c : controllers) c.close();
        SyncWorker.stop();
        server.stop();
        // The first-start test moves the stored language into app locales, so they are reset to
        // empty to keep later tests unaffected.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
    }

    private SharedPreferences prefs() {
        return PreferencesUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    private MainActivity start() {
        // Each call builds a new MainActivity and registers it for closing; a second call in one
        // test simulates a later app start.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static Fragment shown(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /**
     * Popping synchronously returns to the home screen before the next button is clicked.
     */
    private static void back(FragmentActivity activity) {
        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartStoresPreferencesAndShowsHomeWithBanner() {
        // Out-of-range octave values and a stored language are written before the first start; the
        // app is expected to bring them to 36 and 95 and move the language into app locales.
        prefs().edit().putInt("KEY_OCTAVE_RANGE_MIN_NOTE", 30).putInt("KEY_OCTAVE_RANGE_MAX_NOTE", 100)
                .putString("KEY_LANGUAGE", "de").commit();

        MainActivity activity = start();

        assertTrue(shown(activity) instanceof HomeScreenFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        // The first start writes a positive stats start date; the later start must leave it
        // unchanged.
        long statsStart = prefs().getLong("stats_start_date", 0);
        assertTrue(statsStart > 0);
        assertEquals(36, prefs().getInt("KEY_OCTAVE_RANGE_MIN_NOTE", 0));
        assertEquals(95, prefs().getInt("KEY_OCTAVE_RANGE_MAX_NOTE", 0));
        assertEquals("de", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // unpaid: the banner stand-in is shown, so is the upgrade button; not signed in: no sync
        View ads = activity.findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The ad container's first child is an AdView, so the banner is really inserted and not
        // just made visible.
        assertTrue(((ViewGroup) ads).getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgradeBtn).getVisibility());
        // Without sign-in data no SyncWorker instance is created.
        assertNull(SyncWorker.instance);

        // a later start keeps the start date and migrates the language no more
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        // A new language is stored before the second start, yet locales stay empty, so the
        // migration runs only on the first start.
        prefs().edit().putString("KEY_LANGUAGE", "fr").commit();
        start();
        assertEquals(statsStart, prefs().getLong("stats_start_date", 0));
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty());
    }

    @Test
    public void premiumHidesBannerAndUpgrade() {
        prefs().edit().putBoolean("KEY_PREMIUM_UPGRADE_STATUS", true).commit();
        MainActivity activity = start();
        // The premium flag hides both the ad container and the upgrade button.
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.upgradeBtn).getVisibility());
    }

    @Test
    public void signedInStartsSync() {
        // A username and a password hash together count as signed in, and starting then creates
        // the SyncWorker.
        prefs().edit().putString("KEY_SIGNED_IN_USERNAME", "ann").putString("KEY_SIGNED_IN_PWD_HASH", "x1").commit();
        start();
        assertNotNull(SyncWorker.instance);
    }

    @Test
    public void eachHomeButtonOpensItsScreen() throws Exception {
        MainActivity activity = start();
        // no course: no class button
        assertEquals(View.GONE, activity.findViewById(R.id.buttonClass).getVisibility());

        activity.findViewById(R.id.buttonExercises).performClick();
        assertTrue(shown(activity) instanceof ExerciseGroupTabsFragment);
        // Each button is followed by back so the next one is clicked on the home screen.
        back(activity);

        activity.findViewById(R.id.buttonCourses).performClick();
        assertTrue(shown(activity) instanceof TopicsListFragment);
        back(activity);

        activity.findViewById(R.id.buttonStatistics).performClick();
        assertTrue(shown(activity) instanceof StatisticsFragment);
        back(activity);

        activity.findViewById(R.id.upgradeBtn).performClick();
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.followUsButton).performClick();
        Intent follow = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        // The follow button must send a view intent whose data starts with the page scheme the app
        // uses.
        assertTrue(follow.getDataString().startsWith("fb://page/"));

        // onOptionsItemSelected returns true when the settings item is handled.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_Settings)));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // exercise of the day: picked and stored for today, then its start dialog opens
        assertTrue(shown(activity) instanceof HomeScreenFragment);
        // the pick may be a singing exercise, whose start asks for the microphone and a voice range first
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The microphone grant and a stored 36 to 84 range keep a singing pick from stopping at
        // the permission or range screen.
        prefs().edit().putInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", 36).putInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", 84).commit();
        activity.findViewById(R.id.buttonExOfDay).performClick();
        // The exercise of the day is picked asynchronously, so the test polls up to 100 times at
        // 100 ms for the start dialog.
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog") == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog") instanceof ExerciseStartDialog);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // Exactly one exercise must carry today's date in yyyyMMdd form as its exercise-of-the-day
        // mark.
        assertEquals(1, ExerciseDatabase.getInstance(activity).queryExercises(null, true, false, null).stream()
                .filter(e -> today.equals(e.getExerciseOfTheDay())).count());
    }

    @Test
    public void classButtonOpensTheCourseWhenJoined() {
        // Sign-in data and course id "c1" must be stored before start, together with a group whose
        // course field is "c1", for the class button to appear.
        prefs().edit().putString("KEY_SIGNED_IN_USERNAME", "ann").putString("KEY_SIGNED_IN_PWD_HASH", "x1")
                .putString("KEY_COURSE_ID", "c1").putString("KEY_COURSE_NAME", "Class 4b").commit();
        ExerciseDatabase.getInstance(RuntimeEnvironment.getApplication()).exerciseGroupDao
                .insert(new DBExerciseGroup(null, "g1", "Week 1", "", "c1", 0, 1));
        MainActivity activity = start();
        Button classButton = activity.findViewById(R.id.buttonClass);
        assertEquals(View.VISIBLE, classButton.getVisibility());
        // The class button shows the stored course name.
        assertEquals("Class 4b", classButton.getText().toString());
        classButton.performClick();
        // Clicking the class button opens the course's group list.
        assertTrue(shown(activity) instanceof ExerciseGroupListFragment);
    }

    @Test
    public void aboutShowsVersionAndOpensLinks() {
        MainActivity main = start();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_Settings));
        ActivityController<SettingsActivity> settingsController =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        controllers.add(settingsController);
        SettingsActivity settings = settingsController.get();
        PreferenceFragmentCompat settingsFragment = (PreferenceFragmentCompat) shown(settings);
        // The About preference only starts an intent, which the test then builds into
        // AboutActivity.
        settingsFragment.findPreference("KEY_PREF_ABOUT").performClick();
        Intent aboutIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());

        ActivityController<AboutActivity> aboutController = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup();
        controllers.add(aboutController);
        AboutActivity about = aboutController.get();
        TextView version = about.findViewById(R.id.about_activity_txt_version);
        assertEquals(View.VISIBLE, version.getVisibility());
        // The version text must be "v" followed by dot-separated numbers, for example "v1.2.3".
        assertTrue(version.getText().toString().matches("v\\d+(\\.\\d+)*"));

        about.findViewById(R.id.about_other_apps_view_musictheory).performClick();
        assertEquals("market://details?id=com.calrilia.musictheory", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.about_other_apps_view_guitartuner).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        assertTrue(about.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_privacyPolicy)));
        assertEquals(about.getString(R.string.privacy_policy_link), shadowOf(about).getNextStartedActivity().getDataString());
        assertTrue(about.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_terms)));
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().endsWith("/terms.html"));
        // The social links are found by their visible text because clickText requires exactly one
        // view with that text.
        clickText(about, R.string.about_facebook);
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("fb://page/"));
        clickText(about, R.string.about_twitter);
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("https://twitter.com/"));
        clickText(about, R.string.about_google_plus);
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("https://plus.google.com/"));

        // premium users see it after the version
        prefs().edit().putBoolean("KEY_PREMIUM_UPGRADE_STATUS", true).commit();
        // This About screen is built after the premium flag is set, so it reads the flag when
        // created and appends " (Premium)".
        ActivityController<AboutActivity> premiumAbout = Robolectric.buildActivity(AboutActivity.class).setup();
        controllers.add(premiumAbout);
        assertTrue(((TextView) premiumAbout.get().findViewById(R.id.about_activity_txt_version)).getText().toString()
                .endsWith(" (Premium)"));
        // The screen opened earlier keeps its text, so the flag is not applied to a screen that is
        // already showing.
        assertFalse(((TextView) about.findViewById(R.id.about_activity_txt_version)).getText().toString().contains("Premium"));
    }

    /**
     * Collects every view under the decor whose text matches the string resource and expects
     * exactly one, so an ambiguous label fails the test instead of clicking the wrong view.
     */
    private static void clickText(AboutActivity about, int textRes) {
        ArrayList<View> found = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(found, about.getString(textRes), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).performClick());
    }
}
