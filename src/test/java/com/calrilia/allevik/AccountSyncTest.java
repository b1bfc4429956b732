/*
 * Drives the account and sync screens end to end under Robolectric. A LocalServer started for each
 * test answers account requests at the base URL written into the preferences, and the Firebase
 * database and auth instances hold the cloud tree that sync reads and writes. Tests open screens
 * as a user would, from MainActivity through Settings, and they wait with await, which pumps the
 * main looper while the server and the sync worker run on their own threads. setUp clears the
 * shared database and the cloud tree. tearDown stops sync, signs out of the cloud, stops the
 * server and closes every activity controller the helpers recorded.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseGroup;
import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.localserver.LocalServer;
import com.calrilia.allevik.serversync.account.DeleteAccountActivity;
import com.calrilia.allevik.serversync.account.RegisterAndLoginActivity;
import com.calrilia.allevik.serversync.diagnostic.ServerSyncDiagnosisActivity;
import com.calrilia.allevik.settings.SettingsActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import allevik.data.ExerciseDatabase;
import app.answer.ButtonAnswerView;
import app.audio.SoundLoader;
import app.exercise.ExerciseGroupTabsFragment;
import app.exercise.ExerciseTypeListFragment;
import app.exercise4.ExerciseListFragment;
import app.sound.SoundManager;
import app.training.ExerciseStartDialog;
import app.training.TrainingIdentFragment;
import app.training.TrainingResultFragment;
import app.account.AccountManager;
import prefs.PreferencesUtils;
import sync.SyncWorker;

/** J21-J23: register, sign in and out, cloud sync with its diagnosis screen, delete account, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    private LocalServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears the shared database instance held in the static field, so a test never starts
        // with the one the previous test used.
        ExerciseDatabase.instance = null;
        // Writing null at the root empties the whole cloud tree.
        FirebaseDatabase.getInstance().getReference().setValue(null, null);
        server = new LocalServer().start();
        // commit writes synchronously, so the server URL is in place before any screen or request
        // reads it.
        prefs().edit().putString("KEY_SERVER_BASE_URL", server.baseUrl()).commit();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The worker is kept in a local before stop, so its finish time can still be polled
        // afterwards.
        SyncWorker worker = SyncWorker.instance;
        SyncWorker.stop();
        // let a running cycle end before the next test's database comes
        for (int i = 0; i < 100 && worker != null && worker.getLastSyncFinished() == 0; i++) {
            // The loop polls at most 100 times at 50 ms, about 5 seconds. It ends early when there
            // was no worker or when its finish time is no longer 0.
            Thread.sleep(50);
        }
        FirebaseAuth.getInstance().signOut();
        server.stop();
        // Every controller that startMain and start recorded is closed here, so no activity
        // outlives its test.
        for (ActivityController<?> controller : controllers) {
            controller.close();
        }
    }

    @Test
    public void registerShowsCheckEmailDialogAndRefusesTakenEmail() {
        RegisterAndLoginActivity form = openAccountForm();
        // The click switches the form to registration. The sign-in tests submit without it.
        form.switchModeView.performClick();
        submit(form, "Ann", "ann@example.org", "secret", true);
        AlertDialog dialog = awaitDialog();
        assertEquals(form.getString(R.string.school_registration_instruction), message(dialog));
        assertNotNull(server.uidOf("ann@example.org"));
        // Registering creates the account on the server only; no credentials are stored until a
        // sign-in.
        assertFalse(AccountManager.isSignedIn(prefs()));
        // Confirming the check-e-mail dialog finishes the form.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(form.isFinishing());

        RegisterAndLoginActivity again = openAccountForm();
        again.switchModeView.performClick();
        submit(again, "Other Ann", "ann@example.org", "other", true);
        // awaitDialog waits for a dialog newer than the one already shown, so the first test's
        // dialog isn't read again.
        assertEquals(again.getString(R.string.school_error_email_registered), message(awaitDialog()));
    }

    @Test
    public void signInStoresCredentialsAndStartsSync() {
        String uid = server.addUser("bob@example.org", "Bob", "secret", false);
        RegisterAndLoginActivity form = openAccountForm();
        submit(form, null, "bob@example.org", "secret", false);
        // The form finishes only after the server accepts the sign-in, so the preference checks
        // below see the stored values.
        await(form::isFinishing);
        assertEquals("bob@example.org", prefs().getString("KEY_SIGNED_IN_USERNAME", null));
        // Only the hash is stored, the one AccountManager.hashPassword computes from the typed
        // password.
        assertEquals(AccountManager.hashPassword("secret"), prefs().getString("KEY_SIGNED_IN_PWD_HASH", null));
        assertNotNull(SyncWorker.instance);
        // the worker signed in to the cloud with the server's token and registered this app instance
        await(() -> read("users/" + uid + "/appinstances") != null);
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void signInRefusesWrongPasswordAndTeacherAccount() {
        server.addUser("carl@example.org", "Carl", "secret", false);
        server.addUser("tina@example.org", "Tina", "secret", true);
        RegisterAndLoginActivity form = openAccountForm();
        submit(form, null, "carl@example.org", "wrong", false);
        // The test takes accountService going back to null as the end of the request, because a
        // refused sign-in doesn't finish the form.
        await(() -> form.accountService == null);
        // The wrong-password message is literal text on the password field, not a string resource.
        assertEquals("Username or password incorrect", String.valueOf(form.passwordField.getError()));

        submit(form, null, "tina@example.org", "secret", false);
        await(() -> form.accountService == null);
        // A teacher account is refused with an error on the e-mail field instead.
        assertEquals(form.getString(R.string.account_error_teacher), String.valueOf(form.emailField.getError()));
        assertFalse(AccountManager.isSignedIn(prefs()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void signOutStopsSyncAndCloudUser() {
        String uid = signedIn("dora@example.org");
        SettingsActivity settings = openSettings(startMain());
        // Starting MainActivity with stored credentials starts sync, which signs in to the cloud.
        // Waiting here keeps sign-out from racing that sign-in.
        await(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());

        settingsFragment(settings).findPreference("KEY_SIGN_IN_REGISTER").performClick();
        // Sign-out is done with the dialog's negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(AccountManager.isSignedIn(prefs()));
        assertNull(SyncWorker.instance);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void syncUploadsAndReceivesAndDiagnosisSyncsNow() {
        String uid = signedIn("eve@example.org");
        ExerciseDatabase db = ExerciseDatabase.getInstance(RuntimeEnvironment.getApplication());
        DBExercise exercise = db.getAllExercises().get(0);
        DBExerciseResult local = new DBExerciseResult();
        local.setExerciseId(exercise.getId());
        local.setDate(new Date());
        local.setDuration(30);
        // The result is inserted before MainActivity starts, so the first cycle finds it to
        // upload.
        db.exerciseResultDao.insert(local);
        MainActivity main = startMain();

        // the first cycle uploads the local exercises, the result and this app instance's counts
        await(() -> SyncWorker.instance.log.entries.contains("-- Sync finished"));
        Map<?, ?> exercises = (Map<?, ?>) read("exercises/" + uid);
        assertEquals(db.getAllExercises().size(), exercises.size());
        // The server id is read back from the database after the upload, because it is the key of
        // the exercise under exercises/uid.
        String exerciseServerId = db.getExerciseById(exercise.getId()).getServerId();
        assertTrue(exercises.containsKey(exerciseServerId));
        Map<?, ?> results = (Map<?, ?>) read("results/" + uid);
        assertEquals(1, results.size());
        // The uploaded result's "e" refers to its exercise by server id, not by local id.
        assertEquals(exerciseServerId, ((Map<?, ?>) results.values().iterator().next()).get("e"));
        Map<?, ?> instances = (Map<?, ?>) read("users/" + uid + "/appinstances");
        // "r" is 1 for the single result this app instance uploaded.
        assertEquals(1L, ((Map<?, ?>) instances.values().iterator().next()).get("r"));

        // another device's result, put in the tree as that device's sync does
        Map<String, Object> remote = new HashMap<>();
        remote.put("t", 1700000000000L);
        remote.put("l", 20L);
        remote.put("e", exerciseServerId);
        remote.put("a", "otherdevice");
        remote.put("c", 1L);
        List<Object> details = new ArrayList<>();
        Map<String, Object> detail = new HashMap<>();
        detail.put("me", "P5");
        detail.put("c", 2L);
        detail.put("i", 1L);
        details.add(detail);
        remote.put("d", details);
        FirebaseDatabase.getInstance().getReference("results/" + uid + "/remote1").setValue(remote, null);
        // Each result also gets an entry under userresults whose value is the result's key. The
        // next test counts one such entry for each sent result.
        FirebaseDatabase.getInstance().getReference("userresults/" + uid + "/push1").setValue("remote1", null);
        Map<String, Object> group = new HashMap<>();
        group.put("course", "");
        group.put("name", "Remote group");
        group.put("description", "");
        group.put("ordinalnr", 1L);
        group.put("archive", 0L);
        FirebaseDatabase.getInstance().getReference("exercisegroups/" + uid + "/group1").setValue(group, null);
        // Both writes complete asynchronously, so the test waits until resultcounts shows 2 before
        // the diagnosis screen reads the counts.
        await(() -> Long.valueOf(2).equals(read("resultcounts/" + uid)));

        // Settings -> diagnosis: counts and the live log; Sync now runs a cycle that receives it
        SettingsActivity settings = openSettings(main);
        settingsFragment(settings).findPreference("KEY_PREF_DIAGNOSIS").performClick();
        ServerSyncDiagnosisActivity diagnosis = (ServerSyncDiagnosisActivity) start(shadowOf(settings).getNextStartedActivity());
        // Before Sync now, only the uploaded result counts as synced.
        assertEquals("Synced results 1", diagnosis.serverResultsText.getText().toString());
        diagnosis.syncNowButton.performClick();
        // Local results reach 2 once the cycle started by the button has received the remote
        // result.
        await(() -> diagnosis.localResultsText.getText().toString().startsWith("Results 2"));
        assertTrue(diagnosis.syncLogText.getText().toString().contains("Receiving results..."));
        assertEquals("Synced results 2", diagnosis.serverResultsText.getText().toString());
        boolean groupReceived = false;
        for (DBExerciseGroup received : db.exerciseGroupDao.queryBuilder().list()) {
            // With |= the flag stays true once any received group matches both the server key and
            // the title.
            groupReceived |= "group1".equals(received.getServerId()) && "Remote group".equals(received.getTitle());
        }
        assertTrue(groupReceived);
    }

    @Test
    public void sessionsTrainedWhileSignedInAreSentAtOnce() throws Exception {
        String uid = signedIn("gus@example.org");
        MainActivity main = startMain();
        await(() -> SyncWorker.instance.log.entries.contains("-- Sync finished"));
        SyncWorker worker = SyncWorker.instance;
        // Each pass trains one session, then waits until results and userresults both hold exactly
        // that many entries. This shows each result went out without waiting for a later full
        // cycle.
        for (int session = 1; session <= 2; session++) {
            trainOneQuestion(main);
            // The loop counter is copied into an effectively final local so the lambda can use it.
            int sent = session;
            await(() -> read("results/" + uid) != null && ((Map<?, ?>) read("results/" + uid)).size() == sent);
            assertEquals(sent, ((Map<?, ?>) read("userresults/" + uid)).size());
            // Popping the whole back stack returns to the home screen, so the next pass can click
            // Exercises again.
            main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The same worker sent both sessions, so sending did not replace the sync worker.
        assertSame(worker, SyncWorker.instance);

        SettingsActivity settings = openSettings(main);
        settingsFragment(settings).findPreference("KEY_PREF_DIAGNOSIS").performClick();
        ServerSyncDiagnosisActivity diagnosis = (ServerSyncDiagnosisActivity) start(shadowOf(settings).getNextStartedActivity());
        assertTrue(diagnosis.localResultsText.getText().toString().startsWith("Results 2 "));
        assertEquals("Synced results 2", diagnosis.serverResultsText.getText().toString());
    }

    @Test
    public void deleteAccountRemovesCloudAccountAndSignsOut() {
        String uid = signedIn("fay@example.org");
        SettingsActivity settings = openSettings(startMain());
        await(() -> read("users/" + uid + "/appinstances") != null);
        settingsFragment(settings).findPreference("KEY_DELETE_ACCOUNT").performClick();
        Activity screen = start(shadowOf(settings).getNextStartedActivity());
        assertTrue(screen instanceof DeleteAccountActivity);

        // The delete screen is Compose, so its button is found through semantics instead of a view
        // id.
        clickText(screen.getWindow().getDecorView(), screen.getString(R.string.account_delete_button));
        // The confirmation dialog appears after a delay, so the test waits for it before clicking.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickText(confirm.getWindow().getDecorView(), screen.getString(R.string.account_delete_confirm_dialog_button));

        assertTrue(screen.isFinishing());
        assertNull(read("users/" + uid));
        assertNull(server.uidOf("fay@example.org"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(AccountManager.isSignedIn(prefs()));
        assertNull(SyncWorker.instance);
    }

    // ---------------------------------------------------------------------------------------

    private static SharedPreferences prefs() {
        return PreferencesUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    /** An account on the server whose credentials are stored, as after an earlier sign-in. */
    private String signedIn(String email) {
        // The password hash is stored without going through the form, so MainActivity starts
        // already signed in.
        String uid = server.addUser(email, "User", "secret", false);
        prefs().edit().putString("KEY_SIGNED_IN_USERNAME", email)
                .putString("KEY_SIGNED_IN_PWD_HASH", AccountManager.hashPassword("secret")).commit();
        return uid;
    }

    private MainActivity startMain() {
        // setup() takes the activity through create, start and resume, so its menu and fragments
        // exist on return.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        return controller.get();
    }

    private Activity start(Intent intent) {
        ActivityController<? extends Activity> controller;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        controllers.add(controller);
        // Idling runs the work the new activity posted to the main looper before it is used.
        idle();
        return controller.get();
    }

    private SettingsActivity openSettings(MainActivity main) {
        // The assertion requires MainActivity to report the Settings item as handled. The activity
        // that the click started is then taken from the shadow.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_Settings)));
        return (SettingsActivity) start(shadowOf(main).getNextStartedActivity());
    }

    private static PreferenceFragmentCompat settingsFragment(SettingsActivity settings) {
        // The settings fragment is taken to be the first fragment the activity holds.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
    }

    /** MainActivity -> Settings -> the sign-in entry (signed out) -> the account form. */
    private RegisterAndLoginActivity openAccountForm() {
        SettingsActivity settings = openSettings(startMain());
        settingsFragment(settings).findPreference("KEY_SIGN_IN_REGISTER").performClick();
        return (RegisterAndLoginActivity) start(shadowOf(settings).getNextStartedActivity());
    }

    /** Home -> Exercises -> the first interval exercise, one question answered on the buttons. */
    private void trainOneQuestion(MainActivity main) throws Exception {
        main.findViewById(R.id.buttonExercises).performClick();
        idle();
        ExerciseGroupTabsFragment tabs = (ExerciseGroupTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // The first tab's type list is looked up under the tag "f0".
        ExerciseTypeListFragment types = (ExerciseTypeListFragment) tabs.getChildFragmentManager().findFragmentByTag("f0");
        click(types.getListView(), 0);
        click(((ExerciseListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment)).exerciseListView, 0);
        ExerciseStartDialog dialog = (ExerciseStartDialog) main.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog");
        // The dialog is set to one question with button input, so one answer ends the session.
        dialog.editTextQuestions.setText("1");
        dialog.radioInputMethodButtons.setChecked(true);
        dialog.getDialog().findViewById(R.id.btnStartExercise).performClick();
        idle();
        TrainingIdentFragment training = (TrainingIdentFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        SoundLoader loader = SoundManager.getInstance(main).soundLoader;
        // Each poll marks as loaded every pool whose key is not yet in loadedSounds, using the id
        // SoundManager.soundIds holds for that key. Polling goes on until the training reaches
        // round 1.
        await(() -> {
            for (Map.Entry<Integer, SoundPool> e : loader.pools.entrySet()) {
                if (!loader.loadedSounds.containsKey(e.getKey())) {
                    shadowOf(e.getValue()).notifyResourceLoaded((Integer) SoundManager.soundIds.get(e.getKey()), true);
                }
            }
            return training.getRoundNo() == 1;
        });
        ((ButtonAnswerView) training.getAnswerView()).buttonMap.get(training.question.getChoice()).performClick();
        idle();
        training.getNextButton().performClick();
        idle();
        // After Next on the last question, the result screen replaces the training.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof TrainingResultFragment);
    }

    private static void click(ListView list, int position) {
        // performItemClick needs a row view, so the adapter builds one for the position instead of
        // relying on laid-out rows.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static void submit(RegisterAndLoginActivity form, String name, String email, String password, boolean terms) {
        // A null name means sign-in mode, where the name field is left alone.
        if (name != null) {
            form.nameField.setText(name);
        }
        form.emailField.setText(email);
        form.passwordField.setText(password);
        form.termsCheckBox.setChecked(terms);
        form.actionButton.performClick();
    }

    private static AlertDialog awaitDialog() {
        // The dialog shown before the action is remembered so that an older dialog isn't taken for
        // the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void idle() {
        // Advances the main looper's clock by 20 ms and runs every task that falls due within it,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds (the server and the sync run on their own threads). */
    private static void await(BooleanSupplier condition) {
        // await gives up after 30 seconds. Each pass idles the looper, tests the condition, then
        // sleeps 20 ms so the other threads can progress.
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
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * value[0] is read right after the listener is added, so the return is non-null only when
     * onDataChange ran during that call. A null means an empty path or a callback that hasn't run
     * yet, which await simply retries.
     */
    private static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Numbers in the tree come back as Long and objects as Maps, which is why the
                // tests compare with Long values and cast to Map.
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return value[0];
    }

    /** Clicks the Compose element showing this text (in a window's Compose roots), as a tap does. */
    private static void clickText(View window, String text) {
        idle();
        List<ViewRootForTest> roots = new ArrayList<>();
        collectRoots(window, roots);
        for (ViewRootForTest root : roots) {
            SemanticsNode node = find(root.getSemanticsOwner().getRootSemanticsNode(), text);
            if (node != null) {
                // Invokes the node's OnClick action directly, as a tap would, and ignores its
                // result.
                SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsActions.INSTANCE.getOnClick()).getAction().invoke();
                idle();
                return;
            }
        }
        // Reaching here means no Compose root in the window had a clickable node with exactly this
        // text.
        throw new AssertionError("no clickable \"" + text + "\"");
    }

    private static void collectRoots(View view, List<ViewRootForTest> roots) {
        // The search goes depth first through every ViewGroup, so Compose roots nested inside
        // ordinary layouts are found too.
        if (view instanceof ViewRootForTest) {
            roots.add((ViewRootForTest) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRoots(((ViewGroup) view).getChildAt(i), roots);
            }
        }
    }

    private static SemanticsNode find(SemanticsNode node, String text) {
        List<AnnotatedString> texts = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        boolean clickable = node.getConfig().contains(SemanticsActions.INSTANCE.getOnClick());
        // Only a node that is clickable and shows exactly the text matches. Text on a
        // non-clickable child with a clickable parent does not match.
        if (clickable && texts != null) {
            for (AnnotatedString shown : texts) {
                if (shown.getText().equals(text)) {
                    return node;
                }
            }
        }
        // Children are searched depth first, and the first match in tree order wins.
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = find(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
