/*
 * Tests the singing features through MainActivity and the settings screens with a simulated
 * microphone. The before hook installs an AudioRecord source that produces a sine at toneHz, so a
 * test changes what the app hears by writing that field while the pitch detector reads on its own
 * thread. Each test first resets the app singletons, then walks the permission prompt, voice-range
 * saving, a two-round sung quiz, or the detector alone. The step helpers share the controller and
 * activity fields set in start, and waitFor polls with looper idling because pitch detection and
 * sound loading finish off the main thread.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.dao.DBExerciseResultDetail;
import com.calrilia.allevik.settings.SettingsActivity;
import com.calrilia.allevik.settings.subscreens.SingingRangeActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import allevik.data.ExerciseDatabase;
import app.allevik.theory.Interval;
import app.audio.SoundLoader;
import app.exercise.ExerciseGroupTabsFragment;
import app.exercise.ExerciseTypeListFragment;
import app.exercise4.ExerciseListFragment;
import app.settings2.SingingRangeFragment;
import app.sound.SoundManager;
import app.sound.SoundsInitFragment;
import app.training.ExerciseStartDialog;
import app.training.QuizState;
import app.training.TrainingResultFragment;
import app.training.TrainingSingFragment;
import app.training.TrainingType;
import app.training2.ExerciseUtilsKt;
import audio.PitchDetector;
import music.theory.Note;
import prefs.PreferencesUtils;
import sync.SyncWorker;

/**
 * J14 microphone permission and voice range, J15 sing an interval, from MainActivity. The
 * microphone is Robolectric's AudioRecord shadow, fed by this test with a sine tone.
 */
@RunWith(RobolectricTestRunner.class)
public class SingingTest {

    /**
     * Tab index of the singing exercise group; openSingExercise also uses it to build the page
     * fragment tag "f3".
     */
    private static final int SING_GROUP = 3;
    /**
     * Both the permission shadows and the result arrays given to onRequestPermissionsResult use
     * this permission, so grants and answers refer to the same thing.
     */
    private static final String MIC = Manifest.permission.RECORD_AUDIO;

    /** Frequency the microphone hears; 0 = silence. */
    private static volatile double toneHz;

    /**
     * Every activity controller a test opens is kept here, so stop can close them all.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Nulling these singletons makes each test build fresh instances instead of reusing a
        // database, sync worker, sound manager or detector left over from an earlier test.
        ExerciseDatabase.instance = null;
        SyncWorker.instance = null;
        SoundManager.instance = null;
        PitchDetector.instance = null;
        toneHz = 0;
        // The anonymous source keeps its phase between calls, so one buffer continues the wave
        // where the previous one ended instead of jumping.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            double phase;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // toneHz is read once per call, so a buffer holds a single frequency even if the
                // test changes the field while it is being filled.
                double hz = toneHz;
                for (int i = 0; i < size; i++) {
                    // An amplitude of 8000 stays well inside the short range of plus or minus
                    // 32767; a frequency of 0 or below fills the buffer with zeros.
                    data[offset + i] = (short) (hz > 0 ? 8000 * Math.sin(phase) : 0);
                    // The phase advances by 2π·hz/SAMPLE_RATE per sample, so at 220 Hz one full
                    // cycle spans SAMPLE_RATE/220 samples.
                    phase += 2 * Math.PI * hz / PitchDetector.SAMPLE_RATE;
                }
                // Every requested sample is reported as read, so the reader never gets a short
                // read.
                return size;
            }
        });
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        activity = controller.get();
        // Setup leaves posted work, such as the home fragment transaction, that must run before
        // the first click.
        idle();
    }

    @After
    public void stop() {
        // Closing controllers, stopping the detector thread and clearing the source keep one
        // test's activities and audio from reaching the next test.
        for (ActivityController<?> c : controllers) c.close();
        if (PitchDetector.instance != null) PitchDetector.instance.stop();
        ShadowAudioRecord.clearSource();
        SoundManager.instance = null;
    }

    @Test
    public void refusedOnceShowsRationaleThenAsksTheSystem() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        openSingExercise(0);

        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertEquals("Access to microphone is needed for singing exercises.", message(rationale));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ((androidx.appcompat.app.AlertDialog) rationale).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler issue the system request, which must use
        // request code 1 for the microphone alone.
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(MIC, request.requestedPermissions[0]);

        // refused again: nothing starts
        answerPermission(request.requestCode, false);
        // After a second refusal the exercise list stays on screen and no start dialog exists.
        assertTrue(current() instanceof ExerciseListFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog"));
    }

    @Test
    public void grantedAsksForTheVoiceRangeThenOpensTheExercise() {
        // The permission is not granted and no rationale is set, so the app asks the system
        // directly.
        openSingExercise(0);
        ListView rows = ((ExerciseListFragment) current()).exerciseListView;
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        answerPermission(request.requestCode, true);

        SingingRangeFragment range = (SingingRangeFragment) current();
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Before starting singing exercises"));
        // the range screen covers the exercise list: opaque, and a tap below its controls reaches no row
        assertEquals(255, ((ColorDrawable) range.requireView().getBackground()).getAlpha());
        View decor = activity.getWindow().getDecorView();
        // A forced 720 by 1280 layout gives the rows real window positions; without it the touch
        // coordinates below would be meaningless.
        layout(decor);
        View row = rows.getChildAt(rows.getChildCount() - 1);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP go through the decor view at the middle of the last row, so normal hit
        // testing chooses whichever view is on top at that point.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + row.getHeight() / 2f, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + row.getHeight() / 2f, 0));
        // Advancing the clock one second lets any delayed click handling run before the test
        // checks that the range screen is still current.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertSame(range, current());
        // C3 to B3: less than an octave is refused
        range.lowestNoteSpinner.setSelection(48 - 40);
        range.highestNoteSpinner.setSelection(59 - 40);
        range.requireView().findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals("Highest note has to be at least one octave higher than lowest note",
                message(ShadowDialog.getLatestDialog()));
        // The refused range writes nothing to preferences.
        assertFalse(prefs().contains("KEY_SINGING_RANGE_MIN_MIDI_VAL"));

        // C3 to C4 is saved, and the exercise's start dialog opens for singing
        range.highestNoteSpinner.setSelection(60 - 40);
        // MIDI 48 to 60 is exactly 12 semitones, the smallest span accepted.
        range.requireView().findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals(48, prefs().getInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", -1));
        assertEquals(60, prefs().getInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", -1));
        ExerciseStartDialog dialog = startDialog();
        // The start dialog opened after the range is saved must be set up for singing.
        assertEquals(TrainingType.SINGING, dialog.trainingFragmentType);
    }

    @Test
    public void voiceRangeFromSettingsShowsLivePitchAndSaves() throws Exception {
        // The menu item only records a started intent; the test builds SettingsActivity from that
        // intent itself.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuitem_Settings));
        ActivityController<SettingsActivity> settingsController =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        controllers.add(settingsController);
        SettingsActivity settings = settingsController.get();
        PreferenceFragmentCompat settingsFragment = (PreferenceFragmentCompat) shown(settings);
        settingsFragment.findPreference("singing_range_pref").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        // The pause, grant, result delivery and resume repeat what answerPermission does for
        // MainActivity, here on the settings screen.
        settingsController.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        settingsController.resume();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SingingRangeActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SingingRangeActivity> rangeController =
                Robolectric.buildActivity(SingingRangeActivity.class, intent).setup();
        controllers.add(rangeController);
        SingingRangeActivity rangeActivity = rangeController.get();
        SingingRangeFragment range = (SingingRangeFragment) shown(rangeActivity);

        // A3 sung: the tuner shows note 57
        toneHz = 220;
        // The tuner updates from the detector thread, so the test polls until it has a reading.
        waitFor(() -> range.tunerIndicator.hasReading);
        // 220 Hz is MIDI 57 because 69 + 12·log2(220/440) = 57.
        assertEquals(57, range.tunerIndicator.noteIndex);

        // Positions 5 and 24 mean MIDI 45 and 64, 19 semitones apart, so the range is accepted.
        range.lowestNoteSpinner.setSelection(45 - 40);
        range.highestNoteSpinner.setSelection(64 - 40);
        range.requireView().findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals(45, prefs().getInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", -1));
        assertEquals(64, prefs().getInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", -1));
        // Saving from the settings path finishes the range activity.
        assertTrue(rangeActivity.isFinishing());
    }

    @Test
    public void sungIntervalIsScoredRightThenWrong() throws Exception {
        // Granting the microphone and storing a range beforehand skips both the prompt and the
        // range screen, so the start dialog opens at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        prefs().edit().putInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", 48).putInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", 60).commit();
        openSingExercise(0);
        ExerciseStartDialog dialog = startDialog();
        // Two questions give two rounds; the Next press after round 2 leads to the result screen.
        dialog.editTextQuestions.setText("2");
        dialog.getDialog().findViewById(R.id.btnStartExercise).performClick();
        idle();
        // The sounds screen waits for samples; loadSounds simulates their loading so the training
        // screen can follow.
        assertTrue(current() instanceof SoundsInitFragment);
        loadSounds();
        waitFor(() -> current() instanceof TrainingSingFragment);
        TrainingSingFragment training = (TrainingSingFragment) current();
        assertEquals(1, training.roundNo);
        assertEquals(QuizState.LISTENING, training.state);

        // the start note is played
        int startMidi = training.question.answerNote.toMidi();
        // Pools and sound ids are both keyed by MIDI number, so the start note's pool must show
        // its sample as played.
        SoundPool pool = SoundManager.getInstance(activity).soundLoader.pools.get(startMidi);
        assertTrue(shadowOf(pool).wasResourcePlayed((Integer) SoundManager.soundIds.get(startMidi)));

        // round 1: the right note is sung
        float target = ExerciseUtilsKt.noteToFrequency(targetMidi(training));
        sing(training, target);
        assertEquals("Correct", training.captionText.getText().toString());
        assertEquals(View.VISIBLE, training.freqChart.getVisibility());
        // More than 10 plotted values shows the chart was filled from the sung tone and not just
        // made visible.
        assertTrue(training.freqChart.values.length > 10);
        assertEquals(View.VISIBLE, training.tunerIndicator.getVisibility());
        waitFor(() -> training.tunerIndicator.hasReading);
        assertEquals(targetMidi(training), training.tunerIndicator.noteIndex);
        // "play answer" plays the right note
        int targetMidi = targetMidi(training);
        training.playAnswerButton.performClick();
        SoundPool targetPool = SoundManager.getInstance(activity).soundLoader.pools.get(targetMidi);
        assertTrue(shadowOf(targetPool).wasResourcePlayed((Integer) SoundManager.soundIds.get(targetMidi)));

        // round 2: a fifth above the right note is wrong
        training.nextButton.performClick();
        idle();
        assertEquals(2, training.roundNo);
        // Adding 7 semitones to the target puts the sung tone far off the expected note, so the
        // round must be scored wrong.
        sing(training, ExerciseUtilsKt.noteToFrequency(targetMidi(training) + 7));
        assertEquals("Wrong", training.captionText.getText().toString());

        training.nextButton.performClick();
        idle();
        // On failure the message names whichever fragment is showing instead of the result screen.
        assertTrue(String.valueOf(current()), current() instanceof TrainingResultFragment);
        List<DBExerciseResult> results = ExerciseDatabase.getInstance(activity).getResultsNewestFirst();
        // Two rounds produce a single saved result, and its details must sum to one correct and
        // one incorrect answer.
        assertEquals(1, results.size());
        int correct = 0, incorrect = 0;
        for (DBExerciseResultDetail d : ExerciseDatabase.getInstance(activity).getResultDetails(results.get(0))) {
            correct += d.getCorrect();
            incorrect += d.getIncorrect();
        }
        assertEquals(1, correct);
        assertEquals(1, incorrect);
    }

    @Test
    public void detectorFindsGeneratedTonesWithinAFewCents() {
        // Four frequencies spread across a wide vocal range check that the detector holds up at
        // low and high pitches alike.
        for (double hz : new double[]{82.41, 220, 523.25, 987.77}) {
            // Each frame is exactly one detector window, so detect sees a full window of samples.
            short[] frame = new short[PitchDetector.WINDOW_SIZE];
            for (int i = 0; i < frame.length; i++) {
                frame[i] = (short) (6000 * Math.sin(2 * Math.PI * hz * i / PitchDetector.SAMPLE_RATE));
            }
            float found = PitchDetector.detect(frame, PitchDetector.SAMPLE_RATE);
            // Cents are 1200·log2(found/hz); 5 cents is about 0.29 %, so at 220 Hz the result must
            // lie within about 0.64 Hz.
            double cents = 1200 * Math.log(found / hz) / Math.log(2);
            assertTrue(hz + " Hz found as " + found, Math.abs(cents) < 5);
        }
        // A silent frame must return -1 instead of a frequency.
        assertEquals(-1f, PitchDetector.detect(new short[PitchDetector.WINDOW_SIZE], PitchDetector.SAMPLE_RATE), 0f);
    }

    // --- steps a user takes

    private static int targetMidi(TrainingSingFragment training) {
        // The question's choice is expected to be an Interval; its steps above the played
        // answerNote give the note to sing.
        Interval interval = (Interval) training.question.getChoice();
        Note note = interval.getSteps().getNoteAbove(training.question.answerNote);
        return note.toMidi();
    }

    /** Waits for the start note, presses "start singing" and sings the tone until it is scored. */
    private void sing(TrainingSingFragment training, double hz) throws Exception {
        // Silence is fed until start singing has been pressed and idled, so the detector hears the
        // tone only once the app is listening; the test then waits for ANSWERED.
        toneHz = 0;
        training.startSingingButton.performClick();
        idle();
        toneHz = hz;
        waitFor(() -> training.state == QuizState.ANSWERED);
        idle();
    }

    /**
     * Walks home, the exercises button, the singing tab, the first exercise type and then the
     * given exercise row.
     */
    private void openSingExercise(int row) {
        activity.findViewById(R.id.buttonExercises).performClick();
        idle();
        ExerciseGroupTabsFragment tabs = (ExerciseGroupTabsFragment) current();
        TabLayout tabLayout = tabs.requireView().findViewById(R.id.exerciseGroupTabLayout);
        tabLayout.getTabAt(SING_GROUP).select();
        idle();
        // The page fragment is looked up by the tag "f" plus the group index; the forced layout
        // and idling let the tab content exist before the lookup.
        layout(tabs.requireView());
        idle();
        ExerciseTypeListFragment types = (ExerciseTypeListFragment) tabs.getChildFragmentManager().findFragmentByTag("f" + SING_GROUP);
        click(types.getListView(), 0);
        ExerciseListFragment list = (ExerciseListFragment) current();
        click(list.exerciseListView, row);
    }

    /** What Android does when the user answers the system's permission request. */
    private void answerPermission(int requestCode, boolean granted) {
        // The activity is paused and resumed around the answer, and the grant is applied first so
        // a later permission check agrees with the result array.
        controller.pause();
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MIC);
        activity.onRequestPermissionsResult(requestCode, new String[]{MIC},
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        controller.resume();
        idle();
    }

    private ExerciseStartDialog startDialog() {
        ExerciseStartDialog dialog = (ExerciseStartDialog) activity.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog");
        assertNotNull(dialog);
        return dialog;
    }

    /** SoundPool reports no loads under Robolectric: report each requested sample as loaded. */
    private void loadSounds() throws Exception {
        SoundLoader loader = SoundManager.getInstance(activity).soundLoader;
        waitFor(() -> !loader.sounds.isEmpty());
        // load() holds the loader while it asks the pools to load
        synchronized (loader) {
            for (Map.Entry<Integer, SoundPool> e : loader.pools.entrySet()) {
                if (!loader.loadedSounds.containsKey(e.getKey())) {
                    shadowOf(e.getValue()).notifyResourceLoaded((Integer) SoundManager.soundIds.get(e.getKey()), true);
                }
            }
        }
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Polls up to 300 times with 50 ms sleeps and main-looper idling in between, about 15 seconds
     * in all, then fails through assertTrue if the condition is still false.
     */
    private static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 300 && !condition.met(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.met());
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The row view comes straight from the adapter, so the click works even when the list has not
     * laid out any children; the position also serves as the id.
     */
    private void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private SharedPreferences prefs() {
        return PreferencesUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private static Fragment shown(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /**
     * Measures and lays out at exactly 720 by 1280 pixels, which gives views positions without a
     * real window.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /**
     * Runs only tasks that are due now on the paused main looper; it does not advance the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
