/*
 * Lets the user edit five tempo values, for intervals, scales, melodies, chord progressions and
 * rhythm, one per EditText. onCreate fills each field from AppUtils.getTempoPreference under its
 * own KEY_TEMPO_ key, and the OK button is handled by a ClickDispatcher created with this activity
 * and code 9; onResume logs the screen view.
 */
package com.calrilia.allevik.settings.subscreens;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.listeners.ClickDispatcher;

import com.calrilia.allevik.R;

import app.util.AppUtils;

import app.util2.AnalyticsTracker;

public class TempoSettingsActivity extends AppCompatActivity {

    /**
     * All five stay null until onCreate binds them, so nothing may read them before then.
     */
    public EditText intervalInput = null;
    public EditText scalesInput = null;
    public EditText melodiesInput = null;
    public EditText chordProgsInput = null;
    public EditText rhythmInput = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.configureStatusBar(this.getWindow(), this);
        setContentView(R.layout.settings_tempo);
        View rootView = findViewById(R.id.main_layout);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setTitleTextColor(Color.WHITE);
        myToolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(myToolbar);
        AppUtils.applyRootInsets(rootView);
        AppUtils.applyStatusBarInsets(findViewById(R.id.status_bar_background));

        intervalInput = findViewById(R.id.txtTempoInterval);
        scalesInput = findViewById(R.id.txtTempoScales);
        melodiesInput = findViewById(R.id.txtTempoMelodies);
        chordProgsInput = findViewById(R.id.txtTempoChordProgs);
        rhythmInput = findViewById(R.id.txtTempoRhythm);

        // The value for a key with nothing stored comes from getTempoPreference rather than from
        // this class, unlike the sensitivity screen, which passes its defaults inline.
        intervalInput.setText(String.valueOf(AppUtils.getTempoPreference(this, "KEY_TEMPO_INTERVALS")));
        scalesInput.setText(String.valueOf(AppUtils.getTempoPreference(this, "KEY_TEMPO_SCALES")));
        melodiesInput.setText(String.valueOf(AppUtils.getTempoPreference(this, "KEY_TEMPO_MELODIES")));
        chordProgsInput.setText(String.valueOf(AppUtils.getTempoPreference(this, "KEY_TEMPO_CHORDPROGS")));
        rhythmInput.setText(String.valueOf(AppUtils.getTempoPreference(this, "KEY_TEMPO_RHYTHM")));

        View btnOK = findViewById(R.id.tempoBtnOK);
        // The button id here is tempoBtnOK, not the btnOK used by the sensitivity screen.
        btnOK.setOnClickListener(new ClickDispatcher(this, 9));
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(this).logScreenView("TempoSettingsActivity");
    }
}
