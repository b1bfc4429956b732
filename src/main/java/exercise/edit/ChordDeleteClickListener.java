package exercise.edit;

import android.content.DialogInterface;

/**
 * "Yes" of the delete confirmation: removes the tapped row from the list that the type spinner
 * shows (chords at position 0, progressions otherwise) and refreshes the list.
 */
public final class ChordDeleteClickListener implements DialogInterface.OnClickListener {

    public final ChordProgressionsFragment editor;
    public final int position;

    public ChordDeleteClickListener(ChordProgressionsFragment editor, int position) {
        this.editor = editor;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (editor.typeSpinner.getSelectedItemPosition() == 0) {
            editor.selectedChords.remove(position);
        } else {
            editor.selectedProgressions.remove(position);
        }
        editor.refreshChordList();
    }
}
