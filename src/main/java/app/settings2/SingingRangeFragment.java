/*
 * Lets the user set a singing range with two note spinners while a tuner indicator shows the pitch
 * being sung. onCreateView fills both spinners with E2 to E5, preselects them from stored MIDI
 * values and registers the fragment as listener of the process-wide PitchDetector. onResume starts
 * detection, onPause stops it, and onDestroyView unregisters only if the detector still points
 * here. action and exerciseId are saved with the instance state and restored in onCreate, and
 * START_TRAINING also triggers a one-time hint about setting the range.
 */
package app.settings2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.listeners.ClickDispatcher;

import com.calrilia.allevik.R;
import com.calrilia.guitartuner.modes.tuner.TunerIndicatorView;

import app.util2.AnalyticsTracker;

import prefs.PreferencesUtils;

import app.training2.ExerciseUtilsKt;

import text.StringUtils;
import display.DisplayUtils;

import audio.DetectorSettings;
import audio.PitchDetector;
import audio.PitchListener;

public class SingingRangeFragment extends Fragment implements PitchListener {
    public SingingAction action = SingingAction.CLOSE;
    public Spinner lowestNoteSpinner;
    public Spinner highestNoteSpinner;
    public long exerciseId;
    public PitchDetector tunerDetector;
    public TunerIndicatorView tunerIndicator;

    /**
     * Indexed by semitone within the octave, from 0 for C to 11 for B.
     */
    public static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B" };

    @Override
    public void onPitchChanged(float frequencyHz) {
        // frequencyToNote gives a fractional MIDI note, and rounding picks the nearest note for
        // the reading.
        float midiNote       = ExerciseUtilsKt.frequencyToNote(frequencyHz);
        int midiNoteRounded = (int)Math.round(midiNote);

        // Cents are 1200 times log base 2 of the ratio to the rounded note's frequency; a pitch 1%
        // above that note gives 1200 * log2(1.01), about 17.2, rounded to 17.
        int deltaCents = (int)Math.round(Math.log(frequencyHz / ExerciseUtilsKt.noteToFrequency(midiNoteRounded)) / Math.log(2.0) * 1200.0);

        tunerIndicator.setReading(midiNote, frequencyHz, midiNoteRounded, deltaCents);
        // runOnUiThread puts the redraw on the UI thread whichever thread delivers the pitch;
        // getActivity() must be non-null, so the fragment must still be attached.
        getActivity().runOnUiThread(() -> tunerIndicator.invalidate());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with start in onResume.
        tunerDetector.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The detector is shared through PitchDetector.instance, so the listener is cleared only
        // if no other screen has replaced it.
        if (tunerDetector != null && tunerDetector.settings.listener == this) {
            tunerDetector.settings.listener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(getContext()).logScreenView("SingingRangeFragment");
        Activity activity = getActivity();
        activity.setTitle("Voice range");

        if (action == SingingAction.START_TRAINING) {
            Context context = getContext();
            // if singing range not set, show the hint once
            if (PreferencesUtils.getPreferences(context).getInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", -1) == -1 &&
                !context.getSharedPreferences(PreferencesUtils.getPreferencesName(context), Context.MODE_PRIVATE).getBoolean("KEY_SINGING_RANGE_MSG_SHOWN", false)) {
                DisplayUtils.showMessageDialog(getContext(), null, "Before starting singing exercises you have to set your voice range. You can use the built-in tuner if you don't know your range.", "OK", null);
                SharedPreferences.Editor editor = PreferencesUtils.getPreferences(getContext()).edit();
                editor.putBoolean("KEY_SINGING_RANGE_MSG_SHOWN", true);
                editor.apply();
            }
        }
        tunerDetector.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The exercise id is saved only for START_TRAINING, matching the restore in onCreate.
        outState.putSerializable("SAVED_INSTANCE_STATE_ACTION_TYPE", action);
        if (action == SingingAction.START_TRAINING) {
            outState.putLong("SAVED_INSTANCE_STATE_EXERCISE_ID", exerciseId);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            // Without saved state the field keeps its default, CLOSE.
            action = (SingingAction)savedInstanceState.getSerializable("SAVED_INSTANCE_STATE_ACTION_TYPE");
            if (action == SingingAction.START_TRAINING)
                exerciseId = savedInstanceState.getLong("SAVED_INSTANCE_STATE_EXERCISE_ID");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears every item in the menu, so this screen shows no options menu items.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sing_range_fragment, container, false);

        tunerIndicator = rootView.findViewById(R.id.tunerIndicator);

        lowestNoteSpinner = rootView.findViewById(R.id.spinnerLowestNote);
        highestNoteSpinner = rootView.findViewById(R.id.spinnerHighestNote);
        Button okButton = rootView.findViewById(R.id.btnOK);
        // The OK click goes through ClickDispatcher with code 8.
        okButton.setOnClickListener(new ClickDispatcher(this, 8));

        String[] items = new String[37];
        for (var i = 0; i < items.length; i++)
        {
            // note names from E2 up to E5
            int octave = (i + 4) / 12 + 2;
            int note = (i + 4) % 12;
            items[i] = StringUtils.prefixed(octave, NOTE_NAMES[note]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lowestNoteSpinner.setAdapter(adapter);

        // Each spinner gets its own adapter over the same items array.
        var adapter2 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        highestNoteSpinner.setAdapter(adapter2);

        var minMidiVal = PreferencesUtils.getPreferences(getContext()).getInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", 48);
        // Spinner index 0 is MIDI 40 (E2), so index = MIDI - 40, and the default 48 selects index
        // 8, C3. Both spinners default to 48 when nothing is stored.
        lowestNoteSpinner.setSelection(minMidiVal - 40);
        var maxMidiVal = PreferencesUtils.getPreferences(getContext()).getInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", 48);
        highestNoteSpinner.setSelection(maxMidiVal - 40);

        // set up the shared pitch detector to report to this fragment
        Context context = getContext();
        if (PitchDetector.instance == null) {
            // Created once with the application context and then reused by every instance of this
            // fragment.
            PitchDetector.instance = new PitchDetector(context.getApplicationContext());
        }
        tunerDetector = PitchDetector.instance;
        DetectorSettings settings = tunerDetector.settings;
        // Registering here routes pitch readings to onPitchChanged, and the interval is set to
        // 200.
        settings.listener = this;
        settings.interval = 200;

        return rootView;
    }
}
