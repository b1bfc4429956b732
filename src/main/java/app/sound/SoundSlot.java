package app.sound;

import android.media.SoundPool;

/**
 * Holds a SoundPool together with the ID of a sound loaded into it.
 */
public final class SoundSlot {
    public SoundPool soundPool;
    public int soundId;
}
