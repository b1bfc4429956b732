package app.songs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import dialog.AlertParams;

/**
 * Keeps the dialog's positive button enabled only while the input holds at least one character. A
 * single space counts.
 */
public final class EnableOnTextWatcher implements TextWatcher {

    public final AlertParams alertParams;
    public final EditText input;

    public EnableOnTextWatcher(CourseSettingsFragment courseSettingsFragment, AlertParams alertParams, EditText editText) {
        this.alertParams = alertParams;
        this.input = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // The button is read on each change, so it only needs to exist once typing starts.
        View view = this.alertParams.controller.positiveButton;
        if (this.input.getText().length() == 0) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
