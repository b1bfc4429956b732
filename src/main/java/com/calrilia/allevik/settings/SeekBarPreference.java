/*
 * Holds an integer setting edited through a dialog with a slider. The constructor reads the
 * default and maximum from the android attributes in the preference XML. When the dialog opens,
 * the slider is loaded from the stored value and a text label follows the slider as it moves. The
 * value is stored only when the dialog closes with OK.
 */
package com.calrilia.allevik.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrilia.allevik.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    /**
     * Read from android:defaultValue, or 0 if the attribute is absent; it is used only when
     * nothing has been stored yet.
     */
    private int defaultValue;
    /**
     * Read from android:max, or 50 if the attribute is absent.
     */
    private int max;

    protected SeekBar seekBar;
    protected TextView valueText;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.settings_seekbar_dialog);
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 50);

        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

        setDialogIcon(null);
    }

    /**
     * Changes only the field; the slider gets the new limit the next time onBindDialogView runs.
     */
    public void setMax(int max) {
        this.max = max;
    }

    @Override
    protected void onBindDialogView(View view) {
        seekBar = (SeekBar) view.findViewById(R.id.settings_dialog_seekBar);
        valueText = (TextView) view.findViewById(R.id.settings_seekbar_act_value);

        // The maximum is set before the progress, so a stored value up to the new max is not
        // clipped against an older limit.
        seekBar.setMax(max);
        seekBar.setProgress(getPersistedInt(defaultValue));
        seekBar.setOnSeekBarChangeListener(this);
        // setProgress runs before this class is the listener, so onProgressChanged does not fire
        // for the first value; the label is filled here instead.
        updateValueText(seekBar.getProgress());
        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Cancel or dismiss leaves the stored value as it was, so any dragging in the dialog is
        // thrown away.
        if(positiveResult) {
            persistInt(seekBar.getProgress());
        }
    }

    protected void updateValueText(int value) {
        String text = String.valueOf(value);
        valueText.setText(text);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateValueText(progress);
    }
}
