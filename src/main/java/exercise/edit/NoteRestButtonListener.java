/*
 * Opens the owner's add-item dialog when an add button is clicked; mode 0 asks for a note and
 * every other mode for a rest.
 */
package exercise.edit;

import android.view.View;

public final class NoteRestButtonListener implements View.OnClickListener {
    public final int mode;
    public final RhythmExerciseEditFragment owner;

    public NoteRestButtonListener(RhythmExerciseEditFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch(mode) {
            case 0: owner.showAddItemDialog(true); break;
            default: owner.showAddItemDialog(false); break;
        }
    }
}
