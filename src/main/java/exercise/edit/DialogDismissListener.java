/*
 * Closes its AlertDialog when clicked. Every action value ends in dismiss: action 0 reads
 * ChordProgressionsFragment.baseScales first, and any other value reads
 * ChordsEditFragment.presetChords first.
 */
package exercise.edit;

import android.app.AlertDialog;
import android.view.View;

import music.theory.Scale;

import java.util.ArrayList;

public final class DialogDismissListener implements View.OnClickListener {

    public final int action;
    public final AlertDialog dialog;

    /**
     * Listener that dismisses a dialog.
     */
    public DialogDismissListener(AlertDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        if (action == 0) {
            ArrayList<Scale> baseScales = ChordProgressionsFragment.baseScales;
            this.dialog.dismiss();
        } else {
            ArrayList presetChords = ChordsEditFragment.presetChords;
            this.dialog.dismiss();
        }
    }
}
