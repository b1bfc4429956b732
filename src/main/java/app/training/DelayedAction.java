package app.training;

import android.app.Activity;

import app.sound.SoundManager;

/**
 * A step that TrainingIdentFragment runs later, chosen by code: 2 moves to the next question, 3
 * plays the question, 4 (on its own thread) waits until the note sounds are loaded and then starts
 * the first question on the UI thread.
 */
public final class DelayedAction implements Runnable {

    public final TrainingIdentFragment fragment;
    public final int code;

    public DelayedAction(TrainingIdentFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void run() {
        switch (code) {
            case 2:
                fragment.nextQuestionSync();
                break;
            case 3:
                fragment.playQuestion(false);
                break;
            default:
                Activity activity = fragment.getActivity();
                if (activity == null) return;
                SoundManager soundManager = SoundManager.getInstance(activity);
                soundManager.soundLoader.load(SoundManager.minMidiNote, SoundManager.maxMidiNote);
                while (!soundManager.soundLoader.isLoaded()) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                activity.runOnUiThread(() -> {
                    if (fragment.getActivity() == null) return;
                    fragment.setLoading(false);
                    fragment.nextQuestion(true);
                });
                break;
        }
    }
}
