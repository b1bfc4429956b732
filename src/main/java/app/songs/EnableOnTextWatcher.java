/*
 * Keeps an alert dialog's positive button enabled only while the watched text field holds at least
 * one character, and rechecks after every edit.
 */
package app.songs;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

public final class EnableOnTextWatcher implements TextWatcher {

    public final AlertDialog dialog;
    public final EditText input;

    public EnableOnTextWatcher(Fragment fragment, AlertDialog dialog, EditText editText) {
        this.dialog = dialog;
        this.input = editText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // getButton returns null until the dialog has been created, so edits must only arrive
        // after the dialog is shown.
        View view = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (this.input.getText().length() == 0) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
