/*
 * Lets the user edit two singing sensitivity values, a range and a minimum time, stored as ints in
 * the app preferences. onCreate shows each stored value in an EditText, falling back to 30 for the
 * range and 70 for the minimum time when nothing has been saved, and attaches the OK button to a
 * ClickDispatcher created with code 7.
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

import prefs.PreferencesUtils;

import app.util2.AnalyticsTracker;

public class SingSensitivitySettingsActivity extends AppCompatActivity {

    /**
     * Both stay null until onCreate binds them.
     */
    public EditText rangeInput = null;
    public EditText minTimeInput = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.configureStatusBar(this.getWindow(), this);
        setContentView(R.layout.settings_sing_sensitivity);
        View rootView = findViewById(R.id.main_layout);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setTitleTextColor(Color.WHITE);
        myToolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(myToolbar);
        AppUtils.applyRootInsets(rootView);
        AppUtils.applyStatusBarInsets(findViewById(R.id.status_bar_background));

        rangeInput = findViewById(R.id.txtSensitivityRange);
        minTimeInput = findViewById(R.id.txtSensitivityMinTime);

        // getInt returns the inline default when the key is absent, so a first visit shows 30 here
        // and 70 below.
        rangeInput.setText(String.valueOf(
                PreferencesUtils.getPreferences(this).getInt("KEY_SINGING_SENSITIVITY_RANGE", 30)));

        minTimeInput.setText(String.valueOf(
                PreferencesUtils.getPreferences(this).getInt("KEY_SINGING_SENSITIVITY_MIN_TIME", 70)));

        View btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new ClickDispatcher(this, 7));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Logged in onResume rather than onCreate, so each return to the screen is logged again.
        AnalyticsTracker.getInstance(this).logScreenView("SingSensitivitySettingsActivity");
    }
}
