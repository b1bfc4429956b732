/*
 * Runs MainActivity under Robolectric through two home-screen flows: picking the exercise of the
 * day, and opening the upgrade screen without a purchase. Activities are started through startMain
 * or startUpgrade, which record their controllers so tearDown can close them. setUp clears the
 * database singleton so each test opens a new instance. Work done off the main thread is awaited
 * by polling with short sleeps, and idle() runs queued main-looper tasks in between. The tests
 * also change shared static state: billing fields, stored preferences and granted permissions.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.startup.InitializationProvider;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.inappbilling.UpgradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import allevik.data.ExerciseDatabase;
import app.billing.BillingLifecycle;
import app.util2.HomeScreenFragment;
import purchase.PurchaseUtils;

/** J25 exercise of the day, J26 the upgrade screen for an unpaid user. */
@RunWith(RobolectricTestRunner.class)
public class DailyUpgradeTest {
    /**
     * Every controller the helpers start, in start order, so tearDown can close each one and no
     * activity lingers into the next test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Without this, ExerciseDatabase.getInstance would hand back the instance opened by an
        // earlier test instead of opening one for this test's application.
        ExerciseDatabase.instance = null;
    }

    @After
    public void tearDown() {
        // close() drives each activity through the rest of its lifecycle up to destroy.
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
    }

    @Test
    public void exerciseOfTheDayIsPickedOnceAndReusedAllDay() throws InterruptedException {
        // the pick may be a singing exercise, whose start asks for the microphone and a voice range first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // Both range ends are written with commit(), which writes synchronously, so they are
        // stored before MainActivity starts and reads them.
        prefs.PreferencesUtils.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", 36).putInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", 84).commit();
        // yesterday's pick is not reused
        ExerciseDatabase db = ExerciseDatabase.getInstance(RuntimeEnvironment.getApplication());
        // A copy of an existing row goes in as a new exercise: clearing the id makes
        // insertExercise add a row and give old a fresh id, which is read back further down. The
        // old date stamp marks it as an earlier day's pick.
        DBExercise old = db.getAllExercises().get(0);
        old.setId(null);
        old.setExerciseOfTheDay("20000101");
        db.insertExercise(old);
        MainActivity main = startMain();
        // The click shows a progress dialog while the pick runs. awaitStartDialog then polls until
        // the start dialog appears, and by then the progress dialog must be closed.
        main.findViewById(R.id.buttonExOfDay).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        DialogFragment first = awaitStartDialog(main);
        assertFalse(progress.isShowing());
        long firstId = first.requireArguments().getLong("exid");
        // The new pick must not be the copy stamped "20000101", so an old stamp is not taken as
        // today's pick.
        assertNotEquals((long) old.getId(), firstId);
        first.dismiss();
        // Dismissing and then idling lets the fragment transaction remove the first dialog before
        // the second click.
        idle();

        main.findViewById(R.id.buttonExOfDay).performClick();
        idle();
        // stored for today: no second pick, the start dialog comes at once with the same exercise
        DialogFragment second = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog");
        assertNotNull(second);
        // The second dialog is a new fragment instance, but it carries the same exid argument as
        // the first.
        assertNotEquals(first, second);
        assertEquals(firstId, second.requireArguments().getLong("exid"));
        // Today is formatted in the same yyyyMMdd form as "20000101". Exactly one exercise may
        // carry today's stamp, which shows the second click stamped no further row.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        assertEquals(1, ExerciseDatabase.getInstance(main).queryExercises(null, true, false, null).stream()
                .filter(e -> today.equals(e.getExerciseOfTheDay())).count());
    }

    @Test
    public void cancelOnTheWaitDialogStaysOnHome() throws InterruptedException {
        MainActivity main = startMain();
        HomeScreenFragment home = (HomeScreenFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // the pick waits for the database while this holds its lock, so Cancel comes first
        synchronized (ExerciseDatabase.class) {
            main.findViewById(R.id.buttonExOfDay).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
            // Idling while the lock is still held lets the Cancel click be handled before the
            // background pick can take the lock and finish.
            idle();
        }
        // Polls up to 300 times at 100 ms, so about 30 seconds, until the background task has its
        // exercise once the lock is released.
        for (int i = 0; i < 300 && home.getExerciseOfTheDayTask().getExercise() == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(home.getExerciseOfTheDayTask().getExercise());
        // the wait hands its result to the main thread
        Thread.sleep(500);
        idle();
        // After Cancel, the late result must not open the start dialog, and the home fragment must
        // still fill the main container.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog"));
        assertSame(home, main.getSupportFragmentManager().findFragmentById(R.id.main_fragment));
    }

    @Test
    public void upgradeScreenLeavesUnpaidUserUnpaid() {
        // a fresh process: no billing connection yet; the manifest's start-up provider (which
        // Robolectric creates only on request) starts the process lifecycle the billing observes
        BillingLifecycle.INSTANCE.billingClient = null;
        BillingLifecycle.INSTANCE.isConnecting = false;
        // Creating the InitializationProvider under this authority runs the androidx startup
        // initializers, as on app start.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.calrilia.allevik.androidx-startup");
        MainActivity main = startMain();
        // purchases are asked for at start (Google Play is absent here, so nothing comes back)
        assertNotNull(BillingLifecycle.INSTANCE.billingClient);

        main.findViewById(R.id.upgradeBtn).performClick();
        // startUpgrade checks that the intent targets UpgradeActivity, then builds the activity
        // from that intent so its extras carry over.
        UpgradeActivity upgrade = startUpgrade(shadowOf(main).getNextStartedActivity());
        assertEquals(upgrade.getString(R.string.upgrade_screen_caption), upgrade.captionView.getText().toString());
        // the price stays unknown: the buy button waits hidden behind the spinner
        assertNotEquals(View.VISIBLE, upgrade.buyButton.getVisibility());
        assertEquals(View.VISIBLE, upgrade.progressBar.getVisibility());
        // Tapping the hidden buy button must start nothing and leave the premium flag false.
        upgrade.buyButton.performClick();
        idle();
        assertNull(shadowOf(upgrade).getNextStartedActivity());
        assertFalse(PurchaseUtils.isPremium(upgrade));

        // The privacy and terms links each start an ACTION_VIEW intent. getNextStartedActivity
        // consumes each intent, so the two are checked in turn.
        upgrade.findViewById(R.id.privacy).performClick();
        Intent privacy = shadowOf(upgrade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(upgrade.getString(R.string.privacy_policy_link), privacy.getDataString());
        upgrade.findViewById(R.id.terms).performClick();
        assertTrue(shadowOf(upgrade).getNextStartedActivity().getDataString().endsWith("/terms.html"));
    }

    /**
     * setup() takes the activity through create, start and resume. The controller is recorded for
     * tearDown, and idling runs posted work such as fragment transactions before the caller reads
     * any views.
     */
    private MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    private UpgradeActivity startUpgrade(Intent intent) {
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Polls up to 300 times, sleeping 100 ms and then idling, so results posted back from another
     * thread get handled. Returns null if no start dialog appeared within about 30 seconds.
     */
    private static DialogFragment awaitStartDialog(MainActivity main) throws InterruptedException {
        for (int i = 0; i < 300 && main.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog") == null; i++) {
            Thread.sleep(100);
            idle();
        }
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog");
    }

    private static void idle() {
        // Runs only the tasks that are due now on Robolectric's paused main looper. Later delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
