/*
 * Owns the app-wide sound objects: a lazily created singleton holding a SoundLoader and a
 * SamplePlayer built from the application context. A static table, soundIds, links each note
 * number from minMidiNote to maxMidiNote to a raw sound resource. These bounds also serve as
 * default loading limits in SoundsInitFragment. getInstance creates the instance on its first call
 * and returns the same one afterwards.
 */
package app.sound;

import android.content.Context;

import com.calrilia.allevik.R;

import app.audio.SoundLoader;
import app.common.DrawableMap;

import java.util.HashMap;

public final class SoundManager {
    public static SoundManager instance;
    /**
     * Raw HashMap filled once in the static block; its keys are note numbers and its values raw
     * resource IDs.
     */
    public static final HashMap soundIds;
    public static final int minMidiNote;
    public static final int maxMidiNote;
    public final SamplePlayer dataStore;
    public final SoundLoader soundLoader;

    static {
        HashMap hashMap = new HashMap();
        soundIds = hashMap;
        // Set before the table is filled; SoundsInitFragment reads it as the default lower bound.
        // The calls below nest from the inside out: the innermost call gets octave2_1 with 36 and
        // 37, each outer call gets the inner result and the next number up to 95, and the
        // outermost result becomes the key that hashMap.put pairs with octave6_12. Sixty
        // resources, octave2_1 to octave6_12, line up with the sixty numbers 36 to 95, so adding
        // or removing a note means changing both lists.
        minMidiNote = 36;
        // maps the note numbers 36..95 to their raw sound resources
        hashMap.put(DrawableMap.putResource(R.raw.octave6_11, hashMap,
                DrawableMap.putResource(R.raw.octave6_10, hashMap,
                DrawableMap.putResource(R.raw.octave6_9, hashMap,
                DrawableMap.putResource(R.raw.octave6_8, hashMap,
                DrawableMap.putResource(R.raw.octave6_7, hashMap,
                DrawableMap.putResource(R.raw.octave6_6, hashMap,
                DrawableMap.putResource(R.raw.octave6_5, hashMap,
                DrawableMap.putResource(R.raw.octave6_4, hashMap,
                DrawableMap.putResource(R.raw.octave6_3, hashMap,
                DrawableMap.putResource(R.raw.octave6_2, hashMap,
                DrawableMap.putResource(R.raw.octave6_1, hashMap,
                DrawableMap.putResource(R.raw.octave5_12, hashMap,
                DrawableMap.putResource(R.raw.octave5_11, hashMap,
                DrawableMap.putResource(R.raw.octave5_10, hashMap,
                DrawableMap.putResource(R.raw.octave5_9, hashMap,
                DrawableMap.putResource(R.raw.octave5_8, hashMap,
                DrawableMap.putResource(R.raw.octave5_7, hashMap,
                DrawableMap.putResource(R.raw.octave5_6, hashMap,
                DrawableMap.putResource(R.raw.octave5_5, hashMap,
                DrawableMap.putResource(R.raw.octave5_4, hashMap,
                DrawableMap.putResource(R.raw.octave5_3, hashMap,
                DrawableMap.putResource(R.raw.octave5_2, hashMap,
                DrawableMap.putResource(R.raw.octave5_1, hashMap,
                DrawableMap.putResource(R.raw.octave4_12, hashMap,
                DrawableMap.putResource(R.raw.octave4_11, hashMap,
                DrawableMap.putResource(R.raw.octave4_10, hashMap,
                DrawableMap.putResource(R.raw.octave4_9, hashMap,
                DrawableMap.putResource(R.raw.octave4_8, hashMap,
                DrawableMap.putResource(R.raw.octave4_7, hashMap,
                DrawableMap.putResource(R.raw.octave4_6, hashMap,
                DrawableMap.putResource(R.raw.octave4_5, hashMap,
                DrawableMap.putResource(R.raw.octave4_4, hashMap,
                DrawableMap.putResource(R.raw.octave4_3, hashMap,
                DrawableMap.putResource(R.raw.octave4_2, hashMap,
                DrawableMap.putResource(R.raw.octave4_1, hashMap,
                DrawableMap.putResource(R.raw.octave3_12, hashMap,
                DrawableMap.putResource(R.raw.octave3_11, hashMap,
                DrawableMap.putResource(R.raw.octave3_10, hashMap,
                DrawableMap.putResource(R.raw.octave3_9, hashMap,
                DrawableMap.putResource(R.raw.octave3_8, hashMap,
                DrawableMap.putResource(R.raw.octave3_7, hashMap,
                DrawableMap.putResource(R.raw.octave3_6, hashMap,
                DrawableMap.putResource(R.raw.octave3_5, hashMap,
                DrawableMap.putResource(R.raw.octave3_4, hashMap,
                DrawableMap.putResource(R.raw.octave3_3, hashMap,
                DrawableMap.putResource(R.raw.octave3_2, hashMap,
                DrawableMap.putResource(R.raw.octave3_1, hashMap,
                DrawableMap.putResource(R.raw.octave2_12, hashMap,
                DrawableMap.putResource(R.raw.octave2_11, hashMap,
                DrawableMap.putResource(R.raw.octave2_10, hashMap,
                DrawableMap.putResource(R.raw.octave2_9, hashMap,
                DrawableMap.putResource(R.raw.octave2_8, hashMap,
                DrawableMap.putResource(R.raw.octave2_7, hashMap,
                DrawableMap.putResource(R.raw.octave2_6, hashMap,
                DrawableMap.putResource(R.raw.octave2_5, hashMap,
                DrawableMap.putResource(R.raw.octave2_4, hashMap,
                DrawableMap.putResource(R.raw.octave2_3, hashMap,
                DrawableMap.putResource(R.raw.octave2_2, hashMap,
                DrawableMap.putResource(R.raw.octave2_1, hashMap, 36, 37),
                38), 39), 40), 41), 42), 43), 44), 45), 46), 47), 48), 49), 50), 51), 52), 53), 54), 55), 56), 57), 58),
                59), 60), 61), 62), 63), 64), 65), 66), 67), 68), 69), 70), 71), 72), 73), 74), 75), 76), 77), 78), 79),
                80), 81), 82), 83), 84), 85), 86), 87), 88), 89), 90), 91), 92), 93), 94), 95), R.raw.octave6_12);
        // Matches the last number, 95, in the calls above and serves as the default upper bound in
        // SoundsInitFragment.
        maxMidiNote = 95;
    }

    public SoundManager(Context context) {
        // The loader receives this before dataStore is assigned, so dataStore is still null while
        // the SoundLoader constructor runs.
        this.soundLoader = new SoundLoader(context, this);
        // The SamplePlayer gets its context and an empty buffers map set directly on its fields.
        SamplePlayer store = new SamplePlayer();
        store.context = context;
        store.buffers = new HashMap();
        this.dataStore = store;
    }

    /**
     * The synchronized method and the block both lock SoundManager.class, so two first calls
     * cannot create two instances. The first caller's application context is kept, and contexts
     * passed later are ignored. Keeping the application context stops the singleton from holding
     * an activity.
     */
    public static synchronized SoundManager getInstance(Context context) {
        SoundManager soundManager;
        synchronized (SoundManager.class) {
            if (instance == null) {
                instance = new SoundManager(context.getApplicationContext());
            }
            soundManager = instance;
        }
        return soundManager;
    }
}
