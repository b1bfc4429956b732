package app.sound;

import android.media.SoundPool;

/**
 * Holds a SoundPool together with the stream ID of a sound played from it.
 */
public final class SoundSlot {
    public SoundPool soundPool;
    public int soundId;
}
