package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import app.sound.SoundLoadListener;
import app.sound.SoundManager;
import app.sound.SoundSlot;

import music.theory.Note;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the note samples into SoundPools, one pool per note number, and plays them.
 */
public final class SoundLoader {
    public final Context context;
    public final SoundManager soundManager;
    /** Pool of each requested note number. */
    public final Map<Integer, SoundPool> pools = new ConcurrentHashMap<>();
    /** Requested note numbers. */
    public final List<Integer> sounds = new ArrayList<>();
    /** Sample id of each loaded note number. */
    public final Map<Integer, Integer> loadedSounds = new ConcurrentHashMap<>();

    public SoundLoader(Context context, SoundManager soundManager) {
        this.context = context;
        this.soundManager = soundManager;
    }

    /**
     * Starts loading the notes minMidi..maxMidi that have a sample and are not requested yet.
     */
    public synchronized void load(int minMidi, int maxMidi) {
        for (int midi = Math.max(minMidi, SoundManager.minMidiNote); midi <= Math.min(maxMidi, SoundManager.maxMidiNote); midi++) {
            if (sounds.contains(midi)) continue;
            SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
            pool.setOnLoadCompleteListener(new SoundLoadListener(this));
            pools.put(midi, pool);
            sounds.add(midi);
            pool.load(context, (Integer) SoundManager.soundIds.get(midi), 1);
        }
    }

    /** True when every requested note is loaded. */
    public boolean isLoaded() {
        return loadedSounds.size() == sounds.size();
    }

    /**
     * Plays the note and returns its stream, or null while the note is not loaded (its loading
     * starts then).
     */
    public SoundSlot play(Note note) {
        int midi = note.toMidi();
        Integer sampleId = loadedSounds.get(midi);
        if (sampleId == null) {
            load(midi, midi);
            return null;
        }
        SoundSlot slot = new SoundSlot();
        slot.soundPool = pools.get(midi);
        slot.soundId = slot.soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);
        return slot;
    }

    public void stop(SoundSlot slot) {
        if (slot != null) slot.soundPool.stop(slot.soundId);
    }
}
