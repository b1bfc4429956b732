/*
 * Shows a loading screen while note sounds load on a background thread, then runs the transition
 * Runnable on the UI thread. The options menu is emptied, so no actions show during loading.
 */
package app.sound;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.audio.SoundLoader;
import app.util2.AnalyticsTracker;

import com.calrilia.allevik.R;

import prefs.PreferencesUtils;

public class SoundsInitFragment extends Fragment {
    /**
     * Must be assigned before loading finishes; it is read only when loadSounds posts it.
     */
    public Runnable transition;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Turned on so that onCreateOptionsMenu runs and clears the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.sounds_init_fragment, viewGroup, false);
        // Each view creation starts a new loading thread; the view is returned at once, without
        // waiting.
        new Thread(this::loadSounds).start();
        return inflate;
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(getContext()).logScreenView("SoundsInitFragment");
        getActivity().setTitle("MyAlleVik");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
    }

    /**
     * Loads the notes of the singing range widened by 24 semitones on each side, waits until all
     * are loaded, then runs the transition on the UI thread.
     */
    private void loadSounds() {
        android.app.Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        SoundLoader soundLoader = SoundManager.getInstance(activity).soundLoader;
        // Without a saved range, the sound table's bounds 36 and 95 are used; for example, a saved
        // range of 48 to 72 loads 24 to 96.
        int min = PreferencesUtils.getPreferences(activity).getInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", SoundManager.minMidiNote);
        int max = PreferencesUtils.getPreferences(activity).getInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", SoundManager.maxMidiNote);
        soundLoader.load(min - 24, max + 24);
        // Polls every 50 ms; an interrupt ends the thread without running the transition.
        while (!soundLoader.isLoaded()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        activity.runOnUiThread(transition);
    }
}
