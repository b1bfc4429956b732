/*
 * Lets the user edit two integer singing-sensitivity settings, a range and a minimum time, with
 * both fields filled from SettingsHelper on creation. Pressing OK runs saveAndFinish, which passes
 * each field through parseAndApply. A value is stored only when it parses and lies within 1 to
 * 100, and the screen closes once both values are stored.
 */
package com.calrilia.allevik.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import c2.SettingsHelper;

import com.calrilia.allevik.R;
import com.calrilia.utils.MyLocaleAwareActivity;

import k1.AnalyticsTracker;

public class SingSensitivitySettingsActivity extends MyLocaleAwareActivity {

    EditText rangeEdit;
    EditText minTimeEdit;

    /**
     * Callback that receives an already validated value; each caller passes a lambda that writes
     * exactly one setting.
     */
    interface ValueSetter {
        void apply(int value);
    }

    /**
     * Returns false after an error dialog when Integer.parseInt rejects the text (empty, "abc", or
     * beyond int range) or the value is outside 1..100. For example "0" and "101" fail, while "1"
     * and "100" reach action.
     */
    private boolean parseAndApply(EditText edit, ValueSetter action) {
        int value;
        try {
            value = Integer.parseInt(edit.getText().toString());
        } catch (Exception e) {
            k2.CourseNavigator.showMessageDialog(this, "Error", "Not a valid number", "OK", null);
            return false;
        }
        if (value < 1 || value > 100) {
            k2.CourseNavigator.showMessageDialog(this, "Error", "Use values between 1 and 100", "OK", null);
            return false;
        }
        action.apply(value);
        return true;
    }

    /**
     * The range is written before the minimum time is checked, so a valid range with an invalid
     * time is still saved while the screen stays open for correction.
     */
    private void saveAndFinish() {
        if (!parseAndApply(rangeEdit, value -> SettingsHelper.setSingSensitivityRange(this, value)))
            return;
        if (!parseAndApply(minTimeEdit, value -> SettingsHelper.setSingSensitivityMinTime(this, value)))
            return;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.getInstance(this).trackScreen("SingSensitivitySettingsActivity");

        setContentView(R.layout.settings_sing_sensitivity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        n(toolbar);

        rangeEdit = (EditText) findViewById(R.id.txtSensitivityRange);
        minTimeEdit = (EditText) findViewById(R.id.txtSensitivityMinTime);

        rangeEdit.setText(String.valueOf(SettingsHelper.getSingSensitivityRange(this, null)));
        minTimeEdit.setText(String.valueOf(SettingsHelper.getSingSensitivityMinTime(this, null)));

        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
