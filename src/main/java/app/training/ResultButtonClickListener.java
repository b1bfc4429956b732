/*
 * Handles a click on one of the identification screen's result buttons, choosing the action by the
 * index fixed at construction. Each click reads the fragment's current question and helpers fresh,
 * so one listener stays valid across questions.
 */
package app.training;

import android.view.View;

import java.util.ArrayList;

import app.exercise2.Question;
import app.exercise3.MelodyExercise3;
import app.sound.SamplePlayer;
import app.sound.SoundManager;
import keyboard.PianoAnswerHelper;

/**
 * The buttons of TrainingIdentFragment, by index: 0 play, 1 next, 2 arpeggio, 3 root, 4 tonal
 * centre, 5 submit and 6 delete (both for tonal melodies).
 */
public final class ResultButtonClickListener implements View.OnClickListener {

    /** The sample player key of the arpeggio, apart from the choice indexes and playAudio's keys. */
    private static final int ARPEGGIO_KEY = -1;

    public final TrainingIdentFragment fragment;
    public final int index;

    public ResultButtonClickListener(TrainingIdentFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        TrainingIdentFragment f = fragment;
        // Read once before the switch, but only the arpeggio and root branches and the submit
        // check use it.
        Question question = f.question;
        switch (index) {
            case 0:
                f.playQuestion(true);
                break;
            case 1:
                f.nextQuestionSync();
                break;
            case 2: {
                // Prepares the arpeggio from the answer note and current choice under its own key,
                // then plays that same key. Prepare must come first.
                SamplePlayer player = SoundManager.getInstance(f.getContext()).dataStore;
                player.prepare(f.getActivity(), ARPEGGIO_KEY, question.answerNote, question.getChoice(), f.exercise, true);
                player.play(ARPEGGIO_KEY);
                break;
            }
            case 3:
                SoundManager.getInstance(f.getContext()).soundLoader.play(question.answerNote);
                break;
            case 4:
                f.playAudio(false, true);
                break;
            case 5: {
                PianoAnswerHelper helper = f.pianoAnswerHelper;
                ArrayList userNotes = helper.userNotes;
                // The exercise must be a MelodyExercise3. The same note list is both checked and
                // submitted.
                f.submitAnswers(-1, userNotes, ((MelodyExercise3) f.exercise).isAcceptable(question, userNotes));
                break;
            }
            default: {
                PianoAnswerHelper helper = f.pianoAnswerHelper;
                // Removal and notation redraw share one lock on the helper. At least one note must
                // be present, since an empty list makes remove(-1) throw.
                synchronized (helper) {
                    ArrayList userNotes = helper.userNotes;
                    userNotes.remove(userNotes.size() - 1);
                    f.updateNotation(userNotes);
                }
                // Runs after the lock is released, once the list is shorter.
                f.updateSubmitButtons();
                break;
            }
        }
    }
}
