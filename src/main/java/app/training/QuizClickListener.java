/*
 * Handles the buttons of a TrainingSingFragment, with action choosing the behaviour. Starting to
 * answer and playing the target note both cancel the fragment's pending task, shut down its
 * executor and set the tuner text to n/a. Each then schedules a one-shot task 3000 ms later on a
 * fresh single-thread executor, and that task posts a UiTask that clears the text. Next acts only
 * after an answer has been judged, and it either starts another round or finishes the exercise.
 */
package app.training;

import android.view.View;

import app.training2.ExerciseUtilsKt;
import music.theory.Note;
import app.sound.SoundManager;
import app.allevik.theory.Interval;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class QuizClickListener implements View.OnClickListener {

    public static final int START_ANSWERING = 0;
    public static final int ON_NEXT_CLICK   = 1;
    public static final int ON_PLAY_CLICK   = 2;
    public static final int TUNER_REFRESH   = 3;

    public final int action;
    public final TrainingSingFragment target;

    public QuizClickListener(final TrainingSingFragment target_, final int action_) {
        this.action = action_;
        this.target = target_;
    }

    @Override
    public final void onClick(View v) {
        final TrainingSingFragment f = target;
        switch (action) {

            // -----------------------------------------------------------------
            // START_ANSWERING (0)
            // -----------------------------------------------------------------
            case START_ANSWERING: {
                // executor and pendingTask are assigned together below, so a non-null executor
                // comes with a task to cancel; cancel(false) lets a task that is already running
                // finish.
                if (f.executor != null) {
                    f.pendingTask.cancel(false);
                    f.executor.shutdown();
                }
                f.tunerIndicator.text = "n/a";
                f.tunerIndicator.invalidate();
                f.startAnswering();
                f.executor = Executors.newScheduledThreadPool(1);
                f.pendingTask = f.executor.schedule(new UiTask(f, UiTask.ANSWERING_COMPLETED), 3000, TimeUnit.MILLISECONDS);
                break;
            }

            // -----------------------------------------------------------------
            // ON_NEXT_CLICK (1)
            // -----------------------------------------------------------------
            case ON_NEXT_CLICK:
                // A null value means no answer has been judged yet; CALCULATE_WINNER sets it.
                if (f.lastAnswerCorrect != null) {
                    // On the last round, for example round 10 of 10, the exercise is finished with
                    // roundNo as the answer count; any earlier round starts the next one.
                    if (f.roundNo == f.roundsCount) {
                        int answerCount = f.roundNo;
                        if (f.lastAnswerCorrect == null) {
                            --answerCount;
                        }
                        ExerciseUtilsKt.finishExercise(f, f.exercise, f.exerciseResult, answerCount);
                    } else {
                        f.startRound();
                    }
                }
                break;

            // -----------------------------------------------------------------
            // ON_PLAY_CLICK (2)
            // -----------------------------------------------------------------
            case ON_PLAY_CLICK: {
                if (f.executor != null) {
                    f.pendingTask.cancel(false);
                    f.executor.shutdown();
                }
                f.tunerIndicator.text = "n/a";
                f.tunerIndicator.invalidate();
                Interval interval = (Interval) f.question.getChoice();
                // The target is the question's interval applied above its answerNote, the same
                // note CALCULATE_WINNER judges against.
                final Note requiredNote = interval.getSteps().getNoteAbove(f.question.answerNote);

                SoundManager.getInstance(f.getContext()).soundLoader.play(requiredNote);

                f.executor = Executors.newScheduledThreadPool(1);
                f.pendingTask = f.executor.schedule(new UiTask(f, UiTask.RESET_TUNER), 3000, TimeUnit.MILLISECONDS);
                break;
            }

            // -----------------------------------------------------------------
            // TUNER_REFRESH (3)
            // -----------------------------------------------------------------
            case TUNER_REFRESH:
                f.scheduleUpdates(false);
                break;

            default:
                f.startAnswering();
                break;
        }
    }
}
