/*
 * Edits five playback tempos (intervals, scales, melodies, chord progressions and rhythm) that are
 * stored through QuestionNotesBuilder. onCreate fills each field with its stored value. The OK
 * button runs saveAll, which validates and writes the fields one at a time in that order. The
 * screen closes only when all five pass.
 */
package com.calrilia.allevik.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import c2.QuestionNotesBuilder;

import com.calrilia.allevik.R;
import com.calrilia.utils.MyLocaleAwareActivity;

import k1.AnalyticsTracker;

public class TempoSettingsActivity extends MyLocaleAwareActivity {

    EditText intervalEdit;
    EditText scalesEdit;
    EditText melodiesEdit;
    EditText chordProgsEdit;
    EditText rhythmEdit;

    /**
     * Receives a value that has already passed parsing and the 20..500 range check.
     */
    interface ValueSetter {
        void apply(int value);
    }

    /**
     * Shows an error dialog and returns false, without calling action, when Integer.parseInt
     * rejects the text (an empty field or "12.5") or the value is outside 20..500. For example
     * "19" fails, while "20" and "500" are applied.
     */
    private boolean parseAndApply(EditText edit, ValueSetter action) {
        int value;
        try {
            value = Integer.parseInt(edit.getText().toString());
        } catch (Exception e) {
            k2.CourseNavigator.showMessageDialog(this, "Error", "Not a valid number", "OK", null);
            return false;
        }
        if (value < 20 || value > 500) {
            k2.CourseNavigator.showMessageDialog(this, "Error", "Use values between 20 and 500", "OK", null);
            return false;
        }
        action.apply(value);
        return true;
    }

    /**
     * Stops at the first invalid field. Fields before it have already been written, so with a bad
     * melodies value the interval and scales tempos are saved while the activity stays open.
     */
    private void saveAll() {
        if (!parseAndApply(intervalEdit, value -> saveInterval(value)))
            return;
        if (!parseAndApply(scalesEdit, value -> saveScales(value)))
            return;
        if (!parseAndApply(melodiesEdit, value -> saveMelodies(value)))
            return;
        if (!parseAndApply(chordProgsEdit, value -> saveChordProgs(value)))
            return;
        if (!parseAndApply(rhythmEdit, value -> saveRhythm(value)))
            return;
        finish();
    }

    /**
     * Each save helper forwards one validated tempo to the matching QuestionNotesBuilder setter.
     */
    private void saveInterval(int value) {
        QuestionNotesBuilder.setIntervalTempo(this, value);
    }
    private void saveScales(int value) {
        QuestionNotesBuilder.setScalesTempo(this, value);
    }
    private void saveMelodies(int value) {
        QuestionNotesBuilder.setMelodiesTempo(this, value);
    }
    private void saveChordProgs(int value) {
        QuestionNotesBuilder.setChordProgressionsTempo(this, value);
    }
    private void saveRhythm(int value) {
        QuestionNotesBuilder.setRhythmTempo(this, value);
    }

    private void onOkClicked(View v) {
        saveAll();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.getInstance(this).trackScreen("TempoSettingsActivity");

        setContentView(R.layout.settings_tempo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        n(toolbar);

        intervalEdit = (EditText) findViewById(R.id.txtTempoInterval);
        scalesEdit = (EditText) findViewById(R.id.txtTempoScales);
        melodiesEdit = (EditText) findViewById(R.id.txtTempoMelodies);
        chordProgsEdit = (EditText) findViewById(R.id.txtTempoChordProgs);
        rhythmEdit = (EditText) findViewById(R.id.txtTempoRhythm);

        // The fields start with the stored tempos, so pressing OK without edits writes the same
        // values back.
        intervalEdit.setText(String.valueOf(QuestionNotesBuilder.getIntervalTempo(this)));
        scalesEdit.setText(String.valueOf(QuestionNotesBuilder.getScalesTempo(this)));
        melodiesEdit.setText(String.valueOf(QuestionNotesBuilder.getMelodiesTempo(this)));
        chordProgsEdit.setText(String.valueOf(QuestionNotesBuilder.getChordProgressionsTempo(this)));
        rhythmEdit.setText(String.valueOf(QuestionNotesBuilder.getRhythmTempo(this)));

        findViewById(R.id.tempoBtnOK).setOnClickListener(v -> onOkClicked(v));
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
