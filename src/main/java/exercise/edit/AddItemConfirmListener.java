/*
 * Handles the OK button of the add-item dialog: reads the two dialog spinners, builds a
 * NoteDuration and appends it to the owner fragment's note or rest list, then refreshes the
 * owner's list view and closes the dialog.
 */
package exercise.edit;

import android.view.View;
import android.widget.Spinner;

import arrays.ArrayUtils;
import androidx.appcompat.app.AlertDialog;
import music.theory.NoteDuration;

public final class AddItemConfirmListener implements View.OnClickListener {
    public final RhythmExerciseEditFragment owner;
    public final Spinner dottedSpinner;
    public final Spinner lengthSpinner;

    public final boolean isNote;
    public final AlertDialog dialog;

    public AddItemConfirmListener(RhythmExerciseEditFragment owner, Spinner dottedSpinner,
                                  Spinner lengthSpinner, boolean isNote, AlertDialog dialog) {
        this.owner = owner;
        this.dottedSpinner = dottedSpinner;
        this.lengthSpinner = lengthSpinner;
        this.isNote = isNote;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int dotsIx = dottedSpinner.getSelectedItemPosition();
        int lengthIx = lengthSpinner.getSelectedItemPosition();
        // Length position n maps to entry n+3 because the dialog filled its length spinner
        // starting at that offset; e.g. position 2 reads values(9)[5]. The dots position is passed
        // unchanged.
        NoteDuration relativeDuration = new NoteDuration(ArrayUtils.values(9)[lengthIx + 3], dotsIx);
        if(isNote)
            owner.notes.add(relativeDuration);
        else
            owner.rests.add(relativeDuration);

        owner.refreshItemList();
        dialog.dismiss();
    }
}
