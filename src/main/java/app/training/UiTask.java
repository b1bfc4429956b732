/*
 * Runs one step of the singing quiz on a TrainingSingFragment, chosen by action.
 * ANSWERING_COMPLETED and RESET_TUNER, which QuizClickListener schedules on a background executor,
 * only post a follow-up task to the UI thread, where views may be changed. ANSWERING_IN_PROGRESS
 * watches the pitch samples shared through the fragment. Once about 1.2 seconds of unbroken
 * samples has been collected, it posts CALCULATE_WINNER. That step trims the samples, judges them
 * against the target note, saves the result, moves the state to ANSWERED and refreshes the views
 * and the chart.
 */
package app.training;

import android.util.Log;
import android.view.View;

import com.calrilia.allevik.exerciseactivity.SingFreqChartView;

import app.util2.AnalyticsTracker;
import allevik.data.ExerciseDatabase;
import app.training2.ExerciseUtilsKt;
import music.theory.Note;
import app.allevik.theory.Interval;

import java.util.Arrays;

public final class UiTask implements Runnable {

    public static final int UPDATE_TUNER            = 0;
    public static final int ANSWERING_COMPLETED     = 1;
    public static final int AFTER_ANSWERING_SUCCESS = 2;
    public static final int ANSWERING_IN_PROGRESS   = 3;
    public static final int AFTER_ANSWERING_FAIL    = 4;
    public static final int CALCULATE_WINNER        = 5;
    public static final int UPDATE_CHART            = 6;
    public static final int UPDATE_COMMON_VIEWS     = 7;
    public static final int RESET_TUNER             = 8;
    public static final int STOP_RECORDING          = 9;

    public final int action;
    public final TrainingSingFragment target;

    public UiTask(final TrainingSingFragment target_, final int action_) {
        this.action = action_;
        this.target = target_;
    }

    @Override
    public final void run() {
        final TrainingSingFragment f = target;
        switch (action) {

            // -----------------------------------------------------------------
            // UPDATE_TUNER (0)
            // -----------------------------------------------------------------
            case UPDATE_TUNER:
                // Redraws the tuner with whatever text it currently holds.
                f.tunerIndicator.invalidate();
                break;

            // -----------------------------------------------------------------
            // ANSWERING_COMPLETED (1)
            // -----------------------------------------------------------------
            case ANSWERING_COMPLETED:
                // Runs on the scheduler thread, so the view change is posted to the UI thread.
                f.getActivity().runOnUiThread(new UiTask(f, AFTER_ANSWERING_SUCCESS));
                break;

            // -----------------------------------------------------------------
            // AFTER_ANSWERING_SUCCESS (2)
            // -----------------------------------------------------------------
            case AFTER_ANSWERING_SUCCESS:
                // Clears the n/a text set when answering or playback began.
                f.tunerIndicator.text = null;
                f.tunerIndicator.invalidate();
                break;

            // -----------------------------------------------------------------
            // ANSWERING_IN_PROGRESS (3)
            // -----------------------------------------------------------------
            case ANSWERING_IN_PROGRESS:
                try {
                    if (f.pitchDetector != null && f.state == QuizState.ANSWERING) {
                        long pctComplete = 0;
                        synchronized (f.pitchSamples) {
                            // sampleCount is the index of the newest sample, so a value below 1
                            // means fewer than two samples, and run returns without a progress
                            // update.
                            if (f.sampleCount < 1) {
                                return;
                            }
                            long currentStamp = System.currentTimeMillis();
                            long lastStamp = f.sampleTimes[f.sampleCount];

                            // A gap of more than 50 ms since the newest sample ends the run:
                            // sampleCount -1 empties the buffer, and progress drops to 0.
                            if (currentStamp - lastStamp > 50) {
                                f.sampleCount = -1;
                            } else {
                                long user_duration = 1200;
                                // Progress is the time since the first sample divided by 1200 ms.
                                // Example: a first sample at 1000 with now at 1900 gives 100 * 900
                                // / 1200 = 75.
                                pctComplete = 100 * (currentStamp - f.sampleTimes[0]) / user_duration;

                                if (pctComplete >= 100) {
                                    f.getActivity().runOnUiThread(new UiTask(f, CALCULATE_WINNER));
                                    // Stops the update executor from starting further tasks once
                                    // judging has been posted.
                                    f.updateExecutor.shutdown();
                                }
                            }
                        }
                        // Posted even when the buffer was just reset, so the bar then shows 0.
                        final int pct = (int) pctComplete;
                        f.getActivity().runOnUiThread(() -> f.updateProgress(pct));
                    }
                } catch (Exception e) {
                    // Any failure is logged and reported instead of escaping the task.
                    Log.e("answerProgressScheduler", e.toString());
                    AnalyticsTracker.getInstance(f.getContext()).reportException(e);
                }
                break;

            // -----------------------------------------------------------------
            // AFTER_ANSWERING_FAIL (4)
            // -----------------------------------------------------------------
            case AFTER_ANSWERING_FAIL:
                f.tunerIndicator.text = null;
                f.tunerIndicator.invalidate();
                break;

            // -----------------------------------------------------------------
            // CALCULATE_WINNER (5)
            // -----------------------------------------------------------------
            case CALCULATE_WINNER: {
                // These refer to the fragment's own arrays, so the trimming below edits them in
                // place.
                final float[] filteredPitches = f.pitchSamples;
                final long[] filteredTimes = f.sampleTimes;

                long minMillis = 200;

                // Drop the samples of the first 200 ms
                long cutoff = filteredTimes[0] + minMillis;
                // Finds the first sample later than the cutoff. ANSWERING_IN_PROGRESS posts this
                // step only once the newest sample is at least 1150 ms after the first, so such a
                // sample exists. Example: times 0, 50, 150, 210, 260 with sampleCount 4 give i =
                // 3; two samples move to the front, and sampleCount becomes 1.
                int i = -1;
                do {
                    i++;
                } while (filteredTimes[i] <= cutoff);
                for (int j = i; j <= f.sampleCount; j++) {
                    // idx starts at 0 and j is never below it, so each kept sample moves toward
                    // the front without overwriting one still to be copied.
                    final int idx = j - i;
                    filteredPitches[idx] = filteredPitches[j];
                    filteredTimes[idx] = filteredTimes[j];
                }
                f.sampleCount -= i;

                final Note questionNote = f.question.answerNote;

                // Compute target tone step
                Interval interval = (Interval) f.question.getChoice();
                // The accepted band spans singingSensitivity MIDI steps on either side of this
                // note, converted to frequency.
                Note requiredNote = interval.getSteps().getNoteAbove(questionNote);

                // Accepted frequency range around the required note
                float minReqFreq = ExerciseUtilsKt.noteToFrequency(requiredNote.toMidi() - f.singingSensitivity);
                float maxReqFreq = ExerciseUtilsKt.noteToFrequency(requiredNote.toMidi() + f.singingSensitivity);

                // minSingDuration acts as the fraction of samples that must be in tune. Example:
                // 0.7 with sampleCount 19 (20 samples) needs round(13.3) = 13; 15 hits pass, with
                // answerAccuracy 100 * 15 / 20 = 75.
                final int requiredCount = Math.round(f.minSingDuration * f.sampleCount);
                int okPitch = 0;
                final int totalSamples = f.sampleCount + 1;

                // Counts the samples strictly inside the band; a sample exactly on a bound does
                // not count.
                for (int k = 0; k < totalSamples; k++) {
                    final float gri = filteredPitches[k];
                    if (gri > minReqFreq && gri < maxReqFreq) {
                        ++okPitch;
                    }
                }
                f.lastAnswerCorrect = (okPitch >= requiredCount);
                f.answerAccuracy = 100 * okPitch / totalSamples;
                // ANSWERED makes UPDATE_COMMON_VIEWS show the chart, the result details and the
                // Next button.
                f.state = QuizState.ANSWERED;

                SingFreqChartView chart = f.freqChart;
                final int chartCount = f.sampleCount + 1;
                // The chart gets copies of the trimmed samples and coordinate arrays of the same
                // length, with the accepted band as its frequency bounds.
                chart.values = Arrays.copyOf(filteredPitches, chartCount);
                chart.times = Arrays.copyOf(filteredTimes, chartCount);
                chart.xCoords = new int[chart.values.length];
                chart.yCoords = new int[chart.values.length];
                chart.maxFreq = maxReqFreq;
                chart.minFreq = minReqFreq;
                chart.updateLayout();

                if (f.lastAnswerCorrect) {
                    ++f.correctCount;
                }

                // Records the answer against the question's choice, then saves; the returned
                // result replaces exerciseResult, so the next save in this exercise receives it.
                f.resultReport.record(f.question.getChoice(), f.lastAnswerCorrect);
                f.exerciseResult = ExerciseDatabase
                        .getInstance(f.getContext())
                        .saveResult(f.getActivity(), f.exercise.exerciseId, f.exerciseDate,
                                f.resultReport, f.exerciseResult);

                // Views are refreshed before the chart redraw is posted. By then, updateLayout
                // has already run.
                f.getActivity().runOnUiThread(new UiTask(f, UPDATE_COMMON_VIEWS));
                f.updateInstructions();
                f.updateTitles();
                f.getActivity().runOnUiThread(new UiTask(f, UPDATE_CHART));
                break;
            }

            // -----------------------------------------------------------------
            // UPDATE_CHART (6)
            // -----------------------------------------------------------------
            case UPDATE_CHART:
                f.freqChart.invalidate();
                break;

            // -----------------------------------------------------------------
            // UPDATE_COMMON_VIEWS (7)
            // -----------------------------------------------------------------
            case UPDATE_COMMON_VIEWS:
                // Each state shows its own set of views. LISTENING shows the start-singing and
                // play-again buttons, the listening instructions and the notation. ANSWERING shows
                // the progress bar, progress text, answer instructions and notation. ANSWERED
                // shows the chart, the tuner, the result details and the replay, next and
                // play-answer buttons.
                if (f.state == QuizState.LISTENING) {
                    f.freqChart.setVisibility(View.GONE);
                    f.progressText.setVisibility(View.GONE);
                    f.answerInstructions.setVisibility(View.GONE);
                    f.progressBar.setVisibility(View.GONE);
                    f.tunerCaption.setVisibility(View.GONE);
                    f.tunerIndicator.setVisibility(View.GONE);
                    f.startSingingButton.setVisibility(View.VISIBLE);
                    f.playAgainButton.setVisibility(View.VISIBLE);
                    f.listeningInstructions.setVisibility(View.VISIBLE);
                    f.resultDetails.setVisibility(View.GONE);
                    f.replayButton.setVisibility(View.GONE);
                    f.nextButton.setVisibility(View.GONE);
                    f.playAnswerButton.setVisibility(View.GONE);
                    f.notationView.setVisibility(View.VISIBLE);
                } else if (f.state == QuizState.ANSWERING) {
                    f.freqChart.setVisibility(View.GONE);
                    f.progressText.setVisibility(View.VISIBLE);
                    f.answerInstructions.setVisibility(View.VISIBLE);
                    f.progressBar.setVisibility(View.VISIBLE);
                    f.tunerCaption.setVisibility(View.GONE);
                    f.tunerIndicator.setVisibility(View.GONE);
                    f.startSingingButton.setVisibility(View.GONE);
                    f.playAgainButton.setVisibility(View.GONE);
                    f.listeningInstructions.setVisibility(View.GONE);
                    f.resultDetails.setVisibility(View.GONE);
                    f.replayButton.setVisibility(View.GONE);
                    f.nextButton.setVisibility(View.GONE);
                    f.playAnswerButton.setVisibility(View.GONE);
                    f.notationView.setVisibility(View.VISIBLE);
                } else {
                    // ANSWERED state
                    f.freqChart.setVisibility(View.VISIBLE);
                    f.progressText.setVisibility(View.GONE);
                    f.answerInstructions.setVisibility(View.GONE);
                    f.progressBar.setVisibility(View.GONE);
                    f.tunerCaption.setVisibility(View.VISIBLE);
                    f.tunerIndicator.setVisibility(View.VISIBLE);
                    f.startSingingButton.setVisibility(View.GONE);
                    f.playAgainButton.setVisibility(View.GONE);
                    f.listeningInstructions.setVisibility(View.GONE);
                    f.resultDetails.setVisibility(View.VISIBLE);
                    f.replayButton.setVisibility(View.VISIBLE);
                    f.nextButton.setVisibility(View.VISIBLE);
                    f.playAnswerButton.setVisibility(View.VISIBLE);
                    f.notationView.setVisibility(View.GONE);
                }
                break;

            // -----------------------------------------------------------------
            // RESET_TUNER (8)
            // -----------------------------------------------------------------
            case RESET_TUNER:
                // Posted to the UI thread, where the tuner text is cleared.
                f.getActivity().runOnUiThread(new UiTask(f, AFTER_ANSWERING_FAIL));
                break;

            // -----------------------------------------------------------------
            // STOP_RECORDING (9)
            // -----------------------------------------------------------------
            case STOP_RECORDING:
                // Only clears the flag; nothing else is stopped here.
                f.recording = false;
                break;

            // Any other action switches to ANSWERING and refreshes the views on the UI thread.
            default:
                f.state = QuizState.ANSWERING;
                f.getActivity().runOnUiThread(new UiTask(f, UPDATE_COMMON_VIEWS));
                break;
        }
    }
}
