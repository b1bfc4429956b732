/*
 * Handles clicks on the theme choices. Each instance is built with the current theme and the
 * dialog, and either stores a new theme and restarts the app through
 * SettingsFragment.setThemeAndRestart or only dismisses the dialog.
 */
package app.settings;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

/**
 * kinds 0, 1 and 2 pick theme 1, 2 and 3 in the theme dialog. index is the theme currently set, so
 * choosing the current one only closes the dialog.
 */
public final class OverflowClickListener implements View.OnClickListener {
    public final int index;
    public final int kind;
    /**
     * Stored under broad types and cast back to FragmentActivity and AlertDialog in onClick; the
     * constructor accepts only those types, so the casts hold.
     */
    public final KeyEvent.Callback host;
    public final Object target;

    public OverflowClickListener(int index, FragmentActivity activity, AlertDialog alertParams, int kind) {
        this.kind = kind;
        this.index = index;
        this.host = activity;
        this.target = alertParams;
    }

    @Override
    public final void onClick(View view) {
        // A kind other than 0, 1 or 2 matches no case, so the click does nothing.
        switch (this.kind) {
            case 0:
                FragmentActivity fragmentActivity = (FragmentActivity) this.host;
                                AlertDialog alertDialogBase = (AlertDialog) this.target;
                // Example: with index 2, kind 0 chooses theme 1, which differs, so the theme is
                // written and the app relaunched; the dialog is not dismissed on this path.
                if (this.index != 1) {
                    SettingsFragment.setThemeAndRestart(fragmentActivity, 1);
                    return;
                } else {
                    alertDialogBase.dismiss();
                    return;
                }
            case 1:
                FragmentActivity fragmentActivity2 = (FragmentActivity) this.host;
                AlertDialog alertDialogBase2 = (AlertDialog) this.target;
                if (this.index != 2) {
                    SettingsFragment.setThemeAndRestart(fragmentActivity2, 2);
                    return;
                } else {
                    alertDialogBase2.dismiss();
                    return;
                }
            case 2:
                FragmentActivity fragmentActivity3 = (FragmentActivity) this.host;
                AlertDialog alertDialogBase3 = (AlertDialog) this.target;
                if (this.index != 3) {
                    SettingsFragment.setThemeAndRestart(fragmentActivity3, 3);
                    return;
                } else {
                    alertDialogBase3.dismiss();
                    return;
                }
        }
    }
}
