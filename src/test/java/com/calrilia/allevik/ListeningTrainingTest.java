/*
 * Drives the app's main activity under Robolectric the way a user would: from the exercise tabs
 * through an exercise list and the start dialog into a training session, then on to the result
 * screen. Every test calls openStartDialog and then startTraining, which reports the sound samples
 * as loaded and waits for round 1 before returning. A static audio-track listener decodes each
 * written buffer into the played list, and assertSounds checks it for the question's pitches with
 * a Goertzel filter. Answers are checked on screen, in preferences and in the rows the exercise
 * database keeps for the newest result.
 */
package com.calrilia.allevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrilia.allevik.dao.DBExercise;
import com.calrilia.allevik.dao.DBExerciseResult;
import com.calrilia.allevik.dao.DBExerciseResultDetail;
import com.calrilia.allevik.exerciseactivity.pianoview.PianoView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import allevik.data.ExerciseDatabase;
import app.allevik.theory.BarExercise;
import app.allevik.theory.Chord;
import app.allevik.theory.OctaveInterval;
import app.answer.ButtonAnswerView;
import app.answer.ImageAnswerView;
import app.answer.IntervalAnswerView;
import app.answer.SeqAnswerView;
import app.answer.SequenceAnswerView;
import app.audio.SoundLoader;
import app.exercise.ExerciseGroupTabsFragment;
import app.exercise.ExerciseTypeListFragment;
import app.exercise2.Exercise;
import app.exercise2.ExerciseType;
import app.exercise3.ChordProgressionExercise;
import app.exercise4.ExerciseListFragment;
import app.exercise4.ExerciseListItem;
import app.songs.SongsFragment;
import app.sound.SoundManager;
import app.training.ExerciseStartDialog;
import app.training.TrainingIdentFragment;
import app.training.TrainingResultFragment;
import keyboard.PianoAnswerHelper;
import music.theory.Note;
import music.theory.PitchClass;
import music.theory.PlacedInterval;
import piano.PianoAnswerHandler;
import piano.PracticePianoFragment;
import prefs.PreferencesUtils;
import sync.SyncWorker;

/** J9-J13: listening training from an exercise list to the stored result. */
@RunWith(RobolectricTestRunner.class)
public class ListeningTrainingTest {

    /**
     * Tab positions of the exercise groups, passed to openStartDialog as the group index, and ARGB
     * values the piano tests compare against a key's mark.
     */
    private static final int STANDARD = 0, RHYTHM = 1, SOLFEGE = 2, THEORY = 4;
    private static final int GREEN = 0xFF00FF00, RED = 0xFFFF0000;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ExerciseDatabase db;
    /**
     * One entry per buffer written to an audio track, in write order; tests clear it before an
     * action so last(played) is that action's sound.
     */
    private final List<short[]> played = new ArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener audioListener = (track, data, format) -> {
        // Bytes are read as little-endian 16-bit samples, two bytes per short; for example bytes
        // 0x34, 0x12 give the sample 0x1234.
        short[] pcm = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        played.add(pcm);
    };

    @Before
    public void start() {
        // The singletons are cleared before the activity is built so that it creates fresh ones
        // for this test rather than reusing those of an earlier activity.
        ExerciseDatabase.instance = null;
        SyncWorker.instance = null;
        SoundManager.instance = null;
        // Registered before setup() so the sound of the first question, played as soon as training
        // starts, is captured too.
        ShadowAudioTrack.addAudioDataListener(audioListener);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // Fetched after setup through the same accessor the app uses, so assertions read the
        // database the activity writes to.
        db = ExerciseDatabase.getInstance(activity);
        // Set before any test opens an exercise, so the tonal exercises start with this flag
        // already true.
        prefs().edit().putBoolean("KEY_TONAL_EXERCISES_INFO_SHOWED", true).commit();
    }

    @After
    public void stop() {
        // The listener list is static in ShadowAudioTrack; removing it keeps a later test's audio
        // out of this test's list.
        ShadowAudioTrack.removeAudioDataListener(audioListener);
        controller.close();
        SoundManager.instance = null;
        // the sync worker loops for ever; interrupting it ends its run()
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("sync.SyncWorker") && e.getMethodName().equals("run")) t.interrupt();
            }
        }
        SyncWorker.instance = null;
    }

    /** J9, J10, J13: dialog choices saved, the question heard is the one asked, right and wrong stored. */
    @Test
    public void intervalsWithButtonsFromListToResult() throws Exception {
        // The predicate accepts every exercise, so the first row of the list is opened.
        ExerciseStartDialog dialog = openStartDialog(STANDARD, 0, e -> true);
        assertEquals(View.VISIBLE, dialog.radioInputMethodButtons.getVisibility());
        dialog.editTextQuestions.setText("2");
        dialog.radioInputMethodButtons.setChecked(true);
        TrainingIdentFragment training = startTraining(dialog);
        // The keys are matched exactly as the dialog writes them, including their mixed-case
        // spelling.
        assertEquals(2, prefs().getInt("rounds_count", 0));
        assertFalse(prefs().getBoolean("unlimited_roundS_count", true));
        assertEquals(app.settings.InputMethod.BUTTONS.ordinal(), prefs().getInt("input_method_INTERVALS", -1));

        // the first question is played at once: its notes and no others
        assertFalse(played.isEmpty());
        assertSounds(last(played), notesOf(training));

        ButtonAnswerView buttons = (ButtonAnswerView) training.getAnswerView();
        // Next waits for an answer
        assertFalse(training.getNextButton().isEnabled());
        // Next is disabled here, so the click must leave the session on round 1.
        training.getNextButton().performClick();
        assertEquals(1, training.getRoundNo());
        // The asked element's code is saved now because the question object is replaced on the
        // next round.
        String firstAsked = training.question.getChoice().toCode();
        buttons.buttonMap.get(training.question.getChoice()).performClick();
        idle();
        assertTrue(caption(training).startsWith(activity.getString(R.string.training_caption_correct)));
        // One right out of one gives 100; after the wrong answer below, one out of two gives 50.
        assertEquals(activity.getString(R.string.stats_success_rate, 100), activity.getSupportActionBar().getSubtitle());
        // once answered, a tapped choice plays its own sound
        Object other = wrongChoice(training);
        // Cleared so that the last buffer is the tapped wrong choice's sound and not the
        // question's.
        played.clear();
        buttons.buttonMap.get(other).performClick();
        idle();
        // The wrong choice is voiced from the same answer note and exercise as the question, so
        // only the choice differs.
        assertSounds(last(played), ((app.allevik.theory.Exercise) other).getNotes(training.question.answerNote, training.exercise));

        training.getNextButton().performClick();
        idle();
        assertEquals(2, training.getRoundNo());
        String secondAsked = training.question.getChoice().toCode();
        buttons.buttonMap.get(wrongChoice(training)).performClick();
        idle();
        assertTrue(caption(training).startsWith(activity.getString(R.string.training_caption_wrong)));
        assertEquals(activity.getString(R.string.stats_success_rate, 50), activity.getSupportActionBar().getSubtitle());

        training.getNextButton().performClick();
        idle();
        // With a count of 2, Next after the second answer opens the result screen instead of a
        // third round.
        assertTrue(current() instanceof TrainingResultFragment);
        assertStored(1, 1);
        // each answer is stored under the element that was asked
        java.util.Map<String, String> details = new java.util.HashMap<>();
        // Maps each stored element code to "correct/incorrect" for the newest result.
        for (DBExerciseResultDetail d : db.getResultDetails(db.getResultsNewestFirst().get(0))) {
            details.put(d.getMusicElement(), d.getCorrect() + "/" + d.getIncorrect());
        }
        // The two questions can ask the same element; it then has one detail row holding both
        // answers, "1/1".
        if (firstAsked.equals(secondAsked)) {
            assertEquals("1/1", details.get(firstAsked));
        } else {
            assertEquals("1/0", details.get(firstAsked));
            assertEquals("0/1", details.get(secondAsked));
        }
        // One correct answer out of two is shown as a score containing 50.
        assertTrue(((TextView) current().requireView().findViewById(R.id.textViewResultScore)).getText().toString().contains("50"));
    }

    /** J9: the question count is checked before the start; 0 or the checkbox mean unlimited. */
    @Test
    public void startDialogChecksTheQuestionCount() throws Exception {
        ExerciseStartDialog dialog = openStartDialog(STANDARD, 2, e -> true);
        View start = dialog.getDialog().findViewById(R.id.btnStartExercise);
        // Each pair is an input and the toast it must raise: a negative number, text that is not a
        // number, and a count above the limit.
        String[][] rejected = {{"-1", "Question count value not valid"}, {"x", "Question count value not valid"},
                {"1001", "Question count must be less than 1000"}};
        for (String[] bad : rejected) {
            dialog.editTextQuestions.setText(bad[0]);
            start.performClick();
            idle();
            assertEquals(bad[1], ShadowToast.getTextOfLatestToast());
            // A rejected count leaves the dialog open and starts no training.
            assertTrue(dialog.getDialog().isShowing());
            assertFalse(current() instanceof TrainingIdentFragment);
        }
        dialog.editTextQuestions.setText("0");
        TrainingIdentFragment training = startTraining(dialog);
        assertTrue(prefs().getBoolean("unlimited_roundS_count", false));
        // Zero is accepted and saved as unlimited, and the session then has a round count of 0.
        assertEquals(0, training.getRoundsCount());
    }

    /** J10: Play, Arpeggio and Root replay the question; auto-advance after a right answer. */
    @Test
    public void chordReplaysAndAutoAdvance() throws Exception {
        // Written before the dialog opens, so the session starts with auto-advance on.
        prefs().edit().putBoolean("KEY_AUTO_ADVANCE_TO_NEXT_QUESTION", true).commit();
        ExerciseStartDialog dialog = openStartDialog(STANDARD, 1, e -> true);
        dialog.radioInputMethodButtons.setChecked(true);
        TrainingIdentFragment training = startTraining(dialog);
        View root = training.requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnPlayAppregio).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnPlayRoot).getVisibility());

        played.clear();
        root.findViewById(R.id.btnPlay).performClick();
        // The latest buffer must hold every pitch of the question and neither of its semitone
        // neighbours.
        assertSounds(last(played), notesOf(training));
        played.clear();
        root.findViewById(R.id.btnPlayAppregio).performClick();
        // The arpeggio is checked against the same notes; assertSounds measures each pitch over
        // the whole buffer, so their order does not matter.
        assertSounds(last(played), notesOf(training));
        Note rootNote = training.question.answerNote;
        // The root is played through a SoundPool rather than an audio track, so it is checked on
        // the shadow of the pool kept for that MIDI note.
        root.findViewById(R.id.btnPlayRoot).performClick();
        SoundLoader loader = SoundManager.getInstance(activity).soundLoader;
        assertTrue(shadowOf(loader.pools.get(rootNote.toMidi()))
                .wasResourcePlayed((Integer) SoundManager.soundIds.get(rootNote.toMidi())));

        ((ButtonAnswerView) training.getAnswerView()).buttonMap.get(training.question.getChoice()).performClick();
        idle();
        // Right after a correct answer the round has not changed; advancing the paused main-looper
        // clock by 600 ms runs the delayed advance.
        assertEquals(1, training.getRoundNo());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(2, training.getRoundNo());
        // The new round starts with no result yet.
        assertNull(training.getRoundResult());
    }

    /** J9, J10: solfege note: the tonal-centre choice is saved and the Tonal centre button plays it. */
    @Test
    public void solfegeNoteWithTonalCentre() throws Exception {
        ExerciseStartDialog dialog = openStartDialog(SOLFEGE, 0, e -> true);
        assertEquals(View.VISIBLE, dialog.spinnerTonalCenterSound.getVisibility());
        // Spinner position 2 must come back as the stored int 2.
        dialog.spinnerTonalCenterSound.setSelection(2);
        TrainingIdentFragment training = startTraining(dialog);
        assertEquals(2, prefs().getInt("KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE", -1));
        View tonal = training.requireView().findViewById(R.id.btnPlayTonal);
        assertEquals(View.VISIBLE, tonal.getVisibility());
        played.clear();
        tonal.performClick();
        // Only checks that the button produced sound, not which pitches.
        assertFalse(played.isEmpty());

        ((ButtonAnswerView) training.getAnswerView()).buttonMap.get(wrongChoice(training)).performClick();
        idle();
        assertTrue(caption(training).startsWith(activity.getString(R.string.training_caption_wrong)));
        // The wrong answer ends the round, so one incorrect and no correct answer are stored.
        assertStored(0, 1);
    }

    /** J11: piano answer: keys checked as pressed, correct and wrong keys marked. */
    @Test
    public void intervalsOnThePiano() throws Exception {
        ExerciseStartDialog dialog = openStartDialog(STANDARD, 0, e -> true);
        dialog.radioInputMethodPiano.setChecked(true);
        TrainingIdentFragment training = startTraining(dialog);
        PianoView piano = ((PianoAnswerHandler) training.getAnswerView()).pianoView;
        // The piano needs a measured size before press() can turn a note into touch coordinates.
        layout(activity.getWindow().getDecorView());
        PianoAnswerHelper helper = training.pianoAnswerHelper;

        // Loops over a copy so the loop is not affected if pressing keys changes the helper's
        // list.
        for (PitchClass pc : new ArrayList<>(helper.correctAnswers)) press(piano, pc.semitone);
        assertTrue(caption(training).startsWith(activity.getString(R.string.training_caption_correct)));
        // A mark is looked up by the note's offset from the keyboard's first note, as press()
        // computes it.
        for (PitchClass pc : helper.correctAnswers) assertEquals(GREEN, piano.noteMarks.get(pc.semitone - piano.baseNote).position);

        training.getNextButton().performClick();
        idle();
        // One semitone above the first correct note, bumped once more if it lands on the reference
        // note.
        int wrong = helper.correctAnswers.get(0).semitone + 1;
        if (wrong == helper.referenceNote.semitone) wrong++;
        press(piano, wrong);
        assertTrue(caption(training).startsWith(activity.getString(R.string.training_caption_wrong)));
        assertEquals(RED, piano.noteMarks.get(wrong - piano.baseNote).position);
        // The first round was answered right and the second wrong.
        assertStored(1, 1);
    }

    /** J11: tonal melody dictation: entered notes shown in notation, delete, submit. */
    @Test
    public void tonalMelodyDictation() throws Exception {
        TrainingIdentFragment training = startTraining(openStartDialog(SOLFEGE, 2, e -> true));
        PianoView piano = ((PianoAnswerHandler) training.getAnswerView()).pianoView;
        layout(activity.getWindow().getDecorView());
        PianoAnswerHelper helper = training.pianoAnswerHelper;
        View submit = training.requireView().findViewById(R.id.btnSubmit);
        View delete = training.requireView().findViewById(R.id.btnDelete);
        List<PitchClass> expected = new ArrayList<>(helper.expectedNotes);

        int first = expected.get(0).semitone + 1;
        // A wrong first note is entered, one semitone above the expected one, or two if that would
        // be the reference note.
        press(piano, first == helper.referenceNote.semitone ? first + 1 : first);
        assertEquals(1, helper.userNotes.size());
        assertTrue(delete.isEnabled());
        // The notation is captured so the delete below can be shown to redraw it.
        Object drawn = training.notationView.notation;
        delete.performClick();
        assertEquals(0, helper.userNotes.size());
        assertNotEquals(drawn, training.notationView.notation);
        for (PitchClass pc : expected) press(piano, pc.semitone);
        // Submit is enabled once the full expected melody has been entered.
        assertTrue(submit.isEnabled());
        submit.performClick();
        idle();
        assertTrue(caption(training).startsWith(activity.getString(R.string.training_caption_correct)));
        assertStored(1, 0);
    }

    /** J12: rhythm dictation: the partial bar is drawn, a wrong tap shows both bars. */
    @Test
    public void rhythmDictation() throws Exception {
        TrainingIdentFragment training = startTraining(openStartDialog(RHYTHM, 0, e -> true));
        ImageAnswerView images = (ImageAnswerView) training.getAnswerView();
        // The rhythm's note values as asked; every one must have its own image button.
        List<PlacedInterval> bar = ((BarExercise) training.question.getChoice()).measure.intervals;
        for (PlacedInterval p : bar) assertNotNull(images.buttonMap.get(p.interval));
        Object shown = training.notationView.notation;
        for (PlacedInterval p : bar) {
            images.buttonMap.get(p.interval).performClick();
            idle();
            // the bar entered so far is drawn
            if (p != bar.get(bar.size() - 1)) assertNotSame(shown, training.notationView.notation);
            shown = training.notationView.notation;
        }
        assertTrue(caption(training).startsWith(activity.getString(R.string.training_caption_correct)));

        training.getNextButton().performClick();
        idle();
        List<PlacedInterval> bar2 = ((BarExercise) training.question.getChoice()).measure.intervals;
        // Taps the first button whose value differs from the second bar's first value, making the
        // first entry wrong.
        for (Map.Entry<music.theory.Playable, android.widget.ImageButton> e : images.buttonMap.entrySet()) {
            if (!e.getKey().equals(bar2.get(0).interval)) {
                e.getValue().performClick();
                break;
            }
        }
        idle();
        assertTrue(caption(training).startsWith(activity.getString(R.string.training_caption_wrong)));
        // After a wrong answer a second notation view is shown next to the first.
        assertEquals(View.VISIBLE, training.notationView2.getVisibility());
        assertStored(1, 1);
    }

    /** J10: chord inversions in close and open voicing: each question takes one of the two. */
    @Test
    public void chordInversionsInBothVoicings() throws Exception {
        // The settings string is "2;" followed by the code of the first chord the inversion editor
        // offers; the test then expects each question to carry voicing 1 or 2.
        DBExercise both = allevik.data.ExerciseFactory.createExercise("Both", ExerciseType.CHORD_INVERSIONS,
                "2;" + exercise.edit.ChordInversionFragment.getAvailableChords().get(0).toCode(), 1, null);
        db.insertExercise(both);
        // The list is scanned until the row holding the exercise just inserted, matched by id.
        TrainingIdentFragment training = startTraining(openStartDialog(STANDARD, 4, e -> both.getId().equals(e.exerciseId)));
        int voicing = ((Chord) training.question.getChoice()).voicing;
        assertTrue(voicing == 1 || voicing == 2);
        ((ButtonAnswerView) training.getAnswerView()).buttonMap.get(training.question.getChoice()).performClick();
        idle();
        assertTrue(caption(training).startsWith(activity.getString(R.string.training_caption_correct)));
        assertStored(1, 0);
    }

    /** J12: theory interval naming with number and quality on a phone: the question is shown, no sound. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theoryIntervalNaming() throws Exception {
        // Runs with a phone-sized screen configuration set by the annotation above.
        TrainingIdentFragment training = startTraining(openStartDialog(THEORY, 1, e -> true));
        assertTrue(played.isEmpty());
        assertEquals(View.VISIBLE, training.notationView.getVisibility());
        assertNotNull(training.notationView.notation);
        IntervalAnswerView view = (IntervalAnswerView) training.getAnswerView();
        OctaveInterval correct = (OctaveInterval) training.question.getChoice();
        // The number button is found by the interval's degree in the view's INTERVALS list, and
        // the quality button by its quality in QUALITIES.
        Button number = view.numberButtons[IntervalAnswerView.INTERVALS.indexOf(correct.interval.degree)];
        number.performClick();
        view.qualityButtons[IntervalAnswerView.QUALITIES.indexOf(correct.interval.quality)].performClick();
        idle();
        assertTrue(caption(training).startsWith(activity.getString(R.string.training_caption_correct)));
        // the answered button turns green, with no theme tint over it
        assertNull(number.getBackgroundTintList());
        // The answered button's background is a GradientDrawable filled with the correct-answer
        // colour.
        assertEquals(activity.getColor(R.color.answer_correct_color), ((GradientDrawable) number.getBackground()).getColor().getDefaultColor());
        assertTrue(played.isEmpty());
        assertStored(1, 0);
    }

    /** J12: solfege melody entered syllable by syllable; a wrong one ends the round. */
    @Test
    public void solfegeMelodySequence() throws Exception {
        TrainingIdentFragment training = startTraining(openStartDialog(SOLFEGE, 1, e -> true));
        SequenceAnswerView view = (SequenceAnswerView) training.getAnswerView();
        List<?> correct = view.correctAnswer.elements;
        // Taps the buttons in the order of the expected syllables, finding each button by the
        // syllable's index in answerList.
        for (Object syllable : correct) ((Button) view.answerButtons.get(view.answerList.indexOf(syllable))).performClick();
        idle();
        assertTrue(caption(training).startsWith(activity.getString(R.string.training_caption_correct)));

        training.getNextButton().performClick();
        idle();
        Object first = view.correctAnswer.elements.get(0);
        // Taps the first button whose syllable differs from the expected first one; that single
        // wrong tap must end the round.
        for (int i = 0; i < view.answerList.size(); i++) {
            if (!view.answerList.get(i).equals(first)) {
                ((Button) view.answerButtons.get(i)).performClick();
                break;
            }
        }
        idle();
        assertTrue(caption(training).startsWith(activity.getString(R.string.training_caption_wrong)));
        assertStored(1, 1);
    }

    /** J12: chord progression entered chord by chord. */
    @Test
    public void chordProgressionSequence() throws Exception {
        // Only progression exercises with a length above zero are accepted.
        TrainingIdentFragment training = startTraining(openStartDialog(STANDARD, 5,
                e -> e instanceof ChordProgressionExercise && ((ChordProgressionExercise) e).progressionLength > 0));
        SeqAnswerView view = (SeqAnswerView) training.getAnswerView();
        // chord names show as written (IVm is not IVM)
        assertFalse(view.buttons.get(0).isAllCaps());
        // Chords are tapped in the order of the progression's root-position chords, each button
        // found by its chord's index in elements.
        for (Object chord : view.sequence.chordsInRootPos) view.buttons.get(view.elements.indexOf(chord)).performClick();
        idle();
        assertTrue(caption(training).startsWith(activity.getString(R.string.training_caption_correct)));
        assertStored(1, 0);
    }

    /** J13: Back ends the session on the result screen; training menu; volume keys. */
    @Test
    public void backMenusAndVolumeKeys() throws Exception {
        ExerciseStartDialog dialog = openStartDialog(STANDARD, 2, e -> true);
        dialog.radioInputMethodButtons.setChecked(true);
        TrainingIdentFragment training = startTraining(dialog);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The stream volume is set directly before each key event, and the mute icon is checked
        // after the key has been handled.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        assertEquals(View.VISIBLE, training.requireView().findViewById(R.id.imageViewVolumeMuted).getVisibility());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        assertEquals(View.GONE, training.requireView().findViewById(R.id.imageViewVolumeMuted).getVisibility());

        // Each menu item opens another screen on the back stack; popping it must bring back the
        // same training fragment instance.
        shadowOf(activity).clickMenuItem(R.id.menuitem_practice_piano);
        idle();
        assertTrue(current() instanceof PracticePianoFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        shadowOf(activity).clickMenuItem(R.id.menuitem_interval_songs);
        idle();
        assertTrue(current() instanceof SongsFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertSame(training, current());

        ((ButtonAnswerView) training.getAnswerView()).buttonMap.get(training.question.getChoice()).performClick();
        idle();
        // signed in: ending the session marks its result for the sync to send
        prefs().edit().putString("KEY_SIGNED_IN_USERNAME", "ann").putString("KEY_SIGNED_IN_PWD_HASH", "x1").commit();
        // Back during a session ends it on the result screen with the one answer given stored.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(current() instanceof TrainingResultFragment);
        assertStored(1, 0);
        // The stored sync status of the new result must be 1.
        assertEquals(Integer.valueOf(1), db.getResultsNewestFirst().get(0).getSyncStatus());
    }

    // --- steps a user takes

    private ExerciseStartDialog openStartDialog(int group, int typeRow, Predicate<Exercise> which) {
        // Starts from the main screen's exercises button each time.
        activity.findViewById(R.id.buttonExercises).performClick();
        idle();
        ExerciseGroupTabsFragment tabs = (ExerciseGroupTabsFragment) current();
        TabLayout tabLayout = tabs.requireView().findViewById(R.id.exerciseGroupTabLayout);
        tabLayout.getTabAt(group).select();
        idle();
        // The layout pass lets the tab pager create its pages; the type list is then found under
        // the tag "f" plus the tab position.
        layout(tabs.requireView());
        idle();
        ExerciseTypeListFragment types = (ExerciseTypeListFragment) tabs.getChildFragmentManager().findFragmentByTag("f" + group);
        click(types.getListView(), typeRow);
        ExerciseListFragment list = (ExerciseListFragment) current();
        int row = 0;
        while (!which.test(((ExerciseListItem) list.exerciseListView.getItemAtPosition(row)).getExercise())) row++;
        click(list.exerciseListView, row);
        // Clicking an exercise must show the start dialog under this tag.
        ExerciseStartDialog dialog = (ExerciseStartDialog) activity.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog");
        assertNotNull(dialog);
        return dialog;
    }

    private TrainingIdentFragment startTraining(ExerciseStartDialog dialog) throws Exception {
        dialog.getDialog().findViewById(R.id.btnStartExercise).performClick();
        idle();
        TrainingIdentFragment training = (TrainingIdentFragment) current();
        // The samples are reported loaded before waiting for the first round.
        loadSounds();
        // Polls for up to 100 × 50 ms, five seconds, idling the main looper each time so posted
        // work runs, until round 1 begins.
        for (int i = 0; i < 100 && training.getRoundNo() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, training.getRoundNo());
        return training;
    }

    /** SoundPool reports no loads under Robolectric: report each requested sample as loaded. */
    private void loadSounds() throws Exception {
        SoundLoader loader = SoundManager.getInstance(activity).soundLoader;
        // One pool is expected per MIDI note from the lowest to the highest, both included;
        // polling waits up to five seconds for them to appear.
        int wanted = SoundManager.maxMidiNote - SoundManager.minMidiNote + 1;
        for (int i = 0; i < 100 && loader.pools.size() < wanted; i++) Thread.sleep(50);
        // Taking and releasing the loader's monitor waits for load() to leave its synchronized
        // section and makes the pools it filled visible to this thread.
        synchronized (loader) {
            // load() holds the lock until every pool has been asked to load its sample
        }
        for (Map.Entry<Integer, SoundPool> e : loader.pools.entrySet()) {
            // Only samples not yet marked loaded are reported, so none is reported twice.
            if (!loader.loadedSounds.containsKey(e.getKey())) {
                shadowOf(e.getValue()).notifyResourceLoaded((Integer) SoundManager.soundIds.get(e.getKey()), true);
            }
        }
    }

    /** Touches the piano key of midi (scrolling the keyboard does not matter: the view adds its scroll). */
    private void press(PianoView piano, int midi) {
        // For example an offset of 14 gives octave 1 and key 2, a white key whose index in the
        // octave is 1.
        int offset = midi - piano.baseNote;
        int octave = offset / 12, key = offset % 12;
        // The key unit is rounded so white keys are spaced by whole pixels.
        int unit = Math.round(piano.keyLayout.keyUnit);
        // Per semitone within an octave: the index of its white key (0 to 6) or of its black key
        // (0 to 4), with -1 where the key is of the other colour.
        int[] white = {0, -1, 1, -1, 2, 3, -1, 4, -1, 5, -1, 6};
        int[] black = {-1, 0, -1, 1, -1, -1, 2, -1, 3, -1, 4, -1};
        float x, y;
        if (white[key] >= 0) {
            // A white key is touched at the centre of its unit, two pixels above the bottom edge.
            x = octave * piano.keyWidth + white[key] * unit + unit / 2f;
            y = piano.getHeight() - 2;
        } else {
            int[] bounds = piano.keyLayout.blackKeyBounds;
            // A black key is touched halfway between its left and right bounds from the layout,
            // one pixel below the top edge.
            x = octave * piano.keyWidth + (bounds[2 * black[key]] + bounds[2 * black[key] + 1]) / 2f;
            y = 1;
        }
        long now = SystemClock.uptimeMillis();
        // The scroll is subtracted to turn keyboard coordinates into view coordinates, since the
        // view adds the scroll back.
        x -= piano.getScrollX();
        // Down and up are sent with the same time and place, making a single tap.
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        piano.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void click(ListView list, int position) {
        // Clicks with a view freshly built by the adapter, and uses the position as the row id
        // too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    // --- what the user sees, hears and what is stored

    private static List<?> notesOf(TrainingIdentFragment training) {
        // The notes the question plays: its choice voiced from the answer note in the session's
        // exercise.
        return training.question.getChoice().getNotes(training.question.answerNote, training.exercise);
    }

    private static Object wrongChoice(TrainingIdentFragment training) {
        // Returns the first choice that is not the asked one, and fails if every choice equals it.
        for (Object c : training.question.choices) if (!c.equals(training.question.getChoice())) return c;
        throw new AssertionError("no wrong choice");
    }

    /** Each note of the list sounds in the played PCM, and a semitone next to them does not. */
    private static void assertSounds(short[] pcm, List<?> notes) {
        List<Integer> midis = new ArrayList<>();
        for (Object n : notes) midis.add(((Note) n).toMidi());
        double weakest = Double.MAX_VALUE;
        // The weakest of the wanted pitches sets the bar against which the neighbours are
        // measured.
        for (int m : midis) weakest = Math.min(weakest, power(pcm, m));
        for (int m : midis) {
            for (int near : new int[]{m - 1, m + 1}) {
                // A semitone neighbour that is not itself wanted must have under a tenth of that
                // weakest power.
                if (!midis.contains(near)) assertTrue("midi " + near + " sounds", power(pcm, near) * 10 < weakest);
            }
        }
    }

    /** Goertzel power of the note's frequency at the sample player's rate. */
    private static double power(short[] pcm, int midi) {
        // Equal-tempered frequency: MIDI 69 gives 440 Hz, and MIDI 70 gives 440 × 2^(1/12), about
        // 466.16 Hz.
        double f = 440 * Math.pow(2, (midi - 69) / 12.0);
        // The Goertzel coefficient 2·cos(2πf / rate) tunes the filter to f at the sample player's
        // rate.
        double coeff = 2 * Math.cos(2 * Math.PI * f / app.sound.SamplePlayer.SAMPLE_RATE);
        double s1 = 0, s2 = 0;
        for (short v : pcm) {
            double s = v + coeff * s1 - s2;
            s2 = s1;
            s1 = s;
        }
        // The squared magnitude at f from the last two filter states.
        return s1 * s1 + s2 * s2 - coeff * s1 * s2;
    }

    private void assertStored(int correct, int incorrect) {
        List<DBExerciseResult> results = db.getResultsNewestFirst();
        // Each test runs one session, so there must be exactly one stored result.
        assertEquals(1, results.size());
        int c = 0, i = 0;
        // Correct and incorrect counts are summed over all detail rows, whichever elements they
        // belong to.
        for (DBExerciseResultDetail d : db.getResultDetails(results.get(0))) {
            c += d.getCorrect();
            i += d.getIncorrect();
        }
        assertEquals(correct, c);
        assertEquals(incorrect, i);
    }

    private static short[] last(List<short[]> list) {
        // Fails with a message rather than an index error when nothing was played.
        assertFalse("nothing played", list.isEmpty());
        return list.get(list.size() - 1);
    }

    private String caption(TrainingIdentFragment training) {
        return ((TextView) training.requireView().findViewById(R.id.textViewTrainingCaption)).getText().toString();
    }

    private SharedPreferences prefs() {
        return PreferencesUtils.getPreferences(activity);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private static void layout(View root) {
        // Measures and lays out the views at an exact 720 × 1280 pixels so that views have sizes
        // under Robolectric.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now without advancing the clock, so delayed
        // tasks need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
