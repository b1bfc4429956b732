/*
 * Robolectric tests that drive the app through joining a course by code from Settings, the welcome
 * page, syncing the course's groups and starting one of its exercises, a refused code, and leaving
 * a course. Each test runs against a fresh local server whose base URL is written into
 * preferences, with the Firebase tree and the exercise database singleton reset first. Activities
 * are launched from the intents the previous screen started, and their controllers are collected
 * so tearDown can close them. Work done on other threads is awaited by pumping the main looper and
 * polling a condition for up to 30 seconds.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.localserver.LocalServer;
import com.calrilia.allevik.school.course.activity.CourseInfoActivity;
import com.calrilia.allevik.school.course.activity.JoinCourseActivity;
import com.calrilia.allevik.school.course.activity.LeaveCourseActivity;
import com.calrilia.allevik.settings.SettingsActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import allevik.data.ExerciseDatabase;
import app.account.AccountManager;
import exercise.ui.ExerciseGroupListFragment;
import prefs.PreferencesUtils;
import sync.SyncWorker;

/** J24: join a course by code from Settings, its welcome page, its groups from Home; a refused code; leave. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
    /**
     * Started anew in every setUp and stopped in tearDown, so users and courses added by one test
     * are not seen by the next.
     */
    private LocalServer server;
    /**
     * Every controller built by startMain or start is recorded here so tearDown can close all
     * activities a test opened.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton makes the next getInstance build a new database object instead of
        // reusing one from an earlier test.
        ExerciseDatabase.instance = null;
        // Wipes the whole tree from the root, so exercisegroups and exercises nodes written by an
        // earlier test are gone.
        FirebaseDatabase.getInstance().getReference().setValue(null, null);
        server = new LocalServer().start();
        // commit() writes synchronously, so the URL is already stored when the first activity
        // reads it.
        prefs().edit().putString("KEY_SERVER_BASE_URL", server.baseUrl()).commit();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The instance is taken before stop() so the loop below still has the worker to poll.
        SyncWorker worker = SyncWorker.instance;
        SyncWorker.stop();
        // Waits at most 100 × 50 ms = 5 s for the worker to report a finished sync; it does not
        // wait at all when no worker was running.
        for (int i = 0; i < 100 && worker != null && worker.getLastSyncFinished() == 0; i++) {
            Thread.sleep(50);
        }
        FirebaseAuth.getInstance().signOut();
        server.stop();
        // Closing the controllers takes every activity the test started through its teardown
        // lifecycle.
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
    }

    @Test
    public void joinShowsWelcomeThenClassGroupsWhoseExerciseStarts() {
        // The returned id is the path key under exercisegroups/ and exercises/ below, tying the
        // group and exercise to this teacher.
        String teacher = server.addUser("tom@example.org", "Tom", "secret", true);
        String courseId = server.addCourse("MUS4B", "Class 4b", "tom@example.org", 1700000000000L, 1710000000000L, "Hello class");
        // Taking the first stored exercise gives params and a training type that the app already
        // knows how to run; the course exercise copies both.
        DBExercise model = ExerciseDatabase.getInstance(RuntimeEnvironment.getApplication()).getAllExercises().get(0);
        Map<String, Object> group = new HashMap<>();
        group.put("course", courseId);
        group.put("name", "Week 1");
        group.put("description", "Intervals");
        group.put("ordinalnr", 1L);
        group.put("archive", 0L);
        // The group key cg1 is what the exercise's "group" field points at, and both carry
        // courseId so they belong to the joined course.
        FirebaseDatabase.getInstance().getReference("exercisegroups/" + teacher + "/cg1").setValue(group, null);
        Map<String, Object> exercise = new HashMap<>();
        exercise.put("course", courseId);
        exercise.put("group", "cg1");
        exercise.put("title", "Homework 1");
        exercise.put("params", model.getParams());
        exercise.put("trainingType", (long) model.getTrainingType());
        exercise.put("custom", 1L);
        exercise.put("archived", 0L);
        exercise.put("difficulty", 0L);
        exercise.put("favorite", 0L);
        exercise.put("ordinalnr", 1L);
        exercise.put("lastUpdateDate", 1700000000000L);
        FirebaseDatabase.getInstance().getReference("exercises/" + teacher + "/ce1").setValue(exercise, null);
        signedIn("sue@example.org");

        MainActivity main = startMain();
        JoinCourseActivity join = (JoinCourseActivity) openCourseEntry(main);
        join.courseCodeInput.setText("MUS4B");
        join.findViewById(R.id.join_course_button).performClick();
        // Polls until the join activity finishes, which happens only after the server accepted the
        // code.
        await(join::isFinishing);
        assertEquals(courseId, prefs().getString("KEY_COURSE_ID", null));
        assertEquals("Class 4b", AccountManager.getCourseName(join));

        // The join screen's last started intent is the welcome page, marked by PARAM_WELCOME.
        Intent welcomeIntent = shadowOf(join).getNextStartedActivity();
        assertTrue(welcomeIntent.getBooleanExtra("PARAM_WELCOME", false));
        CourseInfoActivity welcome = (CourseInfoActivity) start(welcomeIntent);
        assertEquals("Class 4b", text(welcome, R.id.course_info_name));
        assertEquals("by Tom", text(welcome, R.id.course_info_teacher));
        assertEquals("Hello class", text(welcome, R.id.course_info_intro));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.course_info_welcome).getVisibility());

        // the sync brings the course's groups (as Sync now on the diagnosis screen ends its wait)
        SyncWorker.instance.setSkipWait(true);
        // Groups reach the local database only through the sync, so the test polls until
        // getCourseGroups is non-empty.
        await(() -> !ExerciseDatabase.getInstance(welcome).getCourseGroups().isEmpty());

        welcome.findViewById(R.id.btnStartCourse).performClick();
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity restarted = (MainActivity) start(home);
        Fragment groups = shown(restarted);
        assertTrue(groups instanceof ExerciseGroupListFragment);
        ListView groupList = (ListView) groups.getView();
        assertEquals(1, groupList.getCount());
        // Clicking row 0 opens that group's exercises; shown() idles so the fragment replacement
        // is applied before it is read.
        groupList.performItemClick(groupList.getChildAt(0), 0, 0);
        idle();
        ListView exercises = ((exercise.ui.ExerciseListFragment) shown(restarted)).exerciseListView;
        assertEquals(1, exercises.getCount());
        // A null view is passed because only the position matters to the list's click handling.
        exercises.performItemClick(null, 0, 0);
        idle();
        assertTrue(restarted.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog") != null);

        // back at Home, the class button names the course and opens its groups
        MainActivity again = startMain();
        Button classButton = again.findViewById(R.id.buttonClass);
        assertEquals(View.VISIBLE, classButton.getVisibility());
        assertEquals("Class 4b", classButton.getText().toString());
    }

    @Test
    public void refusedCodeShowsFieldError() {
        server.addUser("tom@example.org", "Tom", "secret", true);
        server.addCourse("MUS4B", "Class 4b", "tom@example.org", 0, 0, "");
        signedIn("sue@example.org");
        JoinCourseActivity join = (JoinCourseActivity) openCourseEntry(startMain());
        join.courseCodeInput.setText("NOPE");
        join.findViewById(R.id.join_course_button).performClick();
        // joinTask goes back to null once the request has completed, whatever its outcome.
        await(() -> join.joinTask == null);
        EditText code = join.courseCodeInput;
        assertEquals(join.getString(R.string.school_course_code_invalid), String.valueOf(code.getError()));
        assertFalse(join.isFinishing());
        // With no default given, null means no course id was ever stored.
        assertNull(prefs().getString("KEY_COURSE_ID", null));
    }

    @Test
    public void leaveClearsTheCourse() {
        server.addUser("tom@example.org", "Tom", "secret", true);
        server.addCourse("MUS4B", "Class 4b", "tom@example.org", 0, 0, "");
        signedIn("sue@example.org");
        JoinCourseActivity join = (JoinCourseActivity) openCourseEntry(startMain());
        join.courseCodeInput.setText("MUS4B");
        join.findViewById(R.id.join_course_button).performClick();
        await(join::isFinishing);

        LeaveCourseActivity leave = (LeaveCourseActivity) openCourseEntry(startMain());
        assertEquals(leave.getString(R.string.school_course_leave_confirm, "Class 4b"), text(leave, R.id.textViewLeaveCourse));
        leave.findViewById(R.id.leave_course_button).performClick();
        await(leave::isFinishing);
        // The "" default lets this pass whether the key was removed or set to empty.
        assertTrue(prefs().getString("KEY_COURSE_ID", "").isEmpty());
        assertTrue(AccountManager.getCourseName(leave).isEmpty());
    }

    // ---------------------------------------------------------------------------------------

    private static SharedPreferences prefs() {
        return PreferencesUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    private void signedIn(String email) {
        server.addUser(email, "Sue", "secret", false);
        // The hash of the same password given to addUser is stored with the email, so the app
        // starts out as this signed-in user.
        prefs().edit().putString("KEY_SIGNED_IN_USERNAME", email)
                .putString("KEY_SIGNED_IN_PWD_HASH", AccountManager.hashPassword("secret")).commit();
    }

    private MainActivity startMain() {
        // setup() takes the activity through create, start and resume; idle() then runs what those
        // steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** Home -> Settings -> the course entry (enabled when signed in). */
    private Activity openCourseEntry(MainActivity main) {
        // Simulates choosing Settings in the options menu and checks the activity handled it.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_Settings)));
        SettingsActivity settings = (SettingsActivity) start(shadowOf(main).getNextStartedActivity());
        // Relies on the preference fragment being the first fragment the Settings activity holds.
        Preference entry = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0))
                .findPreference("KEY_JOIN_COURSE");
        assertTrue(entry.isEnabled());
        entry.performClick();
        // The same entry gives JoinCourseActivity before a course is joined and
        // LeaveCourseActivity after, as the tests cast it.
        return start(shadowOf(settings).getNextStartedActivity());
    }

    private Activity start(Intent intent) {
        ActivityController<? extends Activity> controller;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
        controllers.add(controller);
        idle();
        return controller.get();
    }

    private static Fragment shown(MainActivity activity) {
        idle();
        // Idling first lets pending fragment transactions commit before the container is queried.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private static String text(Activity activity, int id) {
        // Fails with a ClassCastException when the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Advances the main looper's clock by 20 ms and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void await(BooleanSupplier condition) {
        // Uses a wall-clock deadline because the awaited work runs on real threads, not only on
        // the paused main looper.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Sleeping between checks hands time to the server and sync threads; after 30 s
                // without the condition the test fails with "timed out".
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
