/*
 * On each SoundPool load completion, reports a non-zero status to analytics, finds which note the
 * finished pool belongs to in the loader's pools, and records the sample ID under that note in
 * loadedSounds.
 */
package app.sound;

import android.media.SoundPool;

import app.audio.SoundLoader;
import text.StringUtils;
import app.util2.AnalyticsTracker;

import java.util.Map;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final SoundLoader soundLoader;

    public SoundLoadListener(SoundLoader soundLoader) {
        this.soundLoader = soundLoader;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (status != 0) {
            AnalyticsTracker.getInstance(soundLoader.context);
            AnalyticsTracker.reportException(new Exception(StringUtils.prefixed(status, "SoundPool load status = ")));
        }
        // -100 stays when the pool is not registered
        int midi = -100;
        // The loop does not stop at a match, so a pool stored under several notes is recorded
        // under the last one iterated.
        for (Map.Entry<Integer, SoundPool> entry : soundLoader.pools.entrySet()) {
            if (entry.getValue() == soundPool) {
                midi = entry.getKey();
            }
        }
        // Recorded even when the load status is non-zero.
        soundLoader.loadedSounds.put(midi, sampleId);
    }
}
