package app.sound;

import android.media.SoundPool;

import app.audio.SoundLoader;
import text.StringUtils;
import app.util2.AnalyticsTracker;

import java.util.Map;
import java.util.Set;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final SoundLoader state;

    public SoundLoadListener(SoundLoader soundLoader) {
        this.state = soundLoader;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int i, int i2) {
        SoundLoader soundLoader = this.state;
        if (i2 != 0) {
            AnalyticsTracker.getInstance(soundLoader.context);
            AnalyticsTracker.reportException(new Exception(StringUtils.prefixed(i2, "SoundPool load status = ")));
        }
        // -100 stays when the pool is not registered
        int i3 = -100;
        // Finds the key under which this pool is registered. If several keys map to the same pool,
        // the last one iterated wins.
        for (Map.Entry entry : (Set<Map.Entry>) ((Map) soundLoader.pools).entrySet()) {
            if (entry.getValue() == soundPool) {
                i3 = ((Integer) entry.getKey()).intValue();
            }
        }
        ((Map) soundLoader.loadedSounds).put(i3, i);
    }
}
