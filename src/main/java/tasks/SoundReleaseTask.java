package tasks;

import android.content.Context;

import app.sound.SoundManager;
import app.sound.SoundSlot;

/**
 * Stops a note that a piano key started, once its release time has passed.
 */
public final class SoundReleaseTask implements Runnable {
    public final int kind;
    public final Context context;
    public final SoundSlot slot;

    public SoundReleaseTask(int kind, Context context, SoundSlot slot) {
        this.kind = kind;
        this.context = context;
        this.slot = slot;
    }

    @Override
    public final void run() {
        SoundManager.getInstance(context).soundLoader.stop(slot);
    }
}
