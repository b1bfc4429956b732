/*
 * Reads each pair of root-note and quality spinners from the add dialog and builds one
 * MusicElement per pair. In mode 0 only the first element is added to the editor's selectedChords;
 * in any other mode the whole list is added to selectedProgressions. An entry equal to one already
 * in the list is rejected with a toast, and the dialog stays open. Otherwise the editor's list is
 * redrawn and the dialog is dismissed.
 */
package exercise.edit;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.calrilia.allevik.R;

import music.theory.ChordType;
import music.theory.Interval2;
import music.theory.MusicElement;

import java.util.ArrayList;
import java.util.List;

public final class AddChordClickListener implements View.OnClickListener {

    /**
     * Parallel to secondSpinners: entry i of each list together forms the i-th chord, so
     * secondSpinners needs at least as many entries as this list.
     */
    public final ArrayList firstSpinners;
    public final ArrayList secondSpinners;
    public final AlertDialog dialog;
    public final ChordProgressionsFragment editor;
    public final int mode;

    /**
     * Listener that adds the chord or progression chosen in the dialog to the list.
     */
    @SuppressWarnings("unchecked")
    public AddChordClickListener(ChordProgressionsFragment editor, ArrayList firstSpinners, ArrayList secondSpinners, int mode, AlertDialog dialog) {
        this.editor = editor;
        this.firstSpinners = firstSpinners;
        this.secondSpinners = secondSpinners;
        this.mode = mode;
        this.dialog = dialog;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View arg0) {

        List selectedProgressions = editor.selectedProgressions;
        List selectedChords = editor.selectedChords;

        List<MusicElement> chordsInRootPos = new ArrayList<>();
        for (int i=0; i<firstSpinners.size(); i++) {
            Spinner romanChordSpinner = (Spinner) firstSpinners.get(i);
            Spinner rhythmicFigureSpinner = (Spinner) secondSpinners.get(i);
            // Spinner positions index straight into the editor's arrays, so the spinner contents
            // must follow their order; e.g. root position 7 gives PERFECT_FIFTH and quality
            // position 1 gives ChordTable.minor.
            Interval2 cInterval = editor.rootNotes[romanChordSpinner.getSelectedItemPosition()];
            ChordType cQuality = editor.chordQualities[rhythmicFigureSpinner.getSelectedItemPosition()];
            MusicElement originChord = new MusicElement(cInterval, cQuality);
            chordsInRootPos.add(originChord);
        }
        if (mode == 0) {
            // Duplicate detection relies on MusicElement.equals.
            if (selectedChords.contains(chordsInRootPos.get(0))) {
                Toast t = Toast.makeText(editor.getActivity(),
                        editor.getResources().getString(R.string.custom_chord_already_in_list), Toast.LENGTH_LONG);
                t.show();
            } else {
                selectedChords.add(chordsInRootPos.get(0));
                this.editor.refreshChordList();
                this.dialog.dismiss();
            }
        } else {
            boolean contains = false;
            // A stored progression counts as a duplicate when it has the same length and every
            // element equals the new one at the same index.
            for (Object o : selectedProgressions) {
                List sel = (List) o;
                boolean x = sel.size() == chordsInRootPos.size();
                for (int i=0; x && i<sel.size(); i++) {
                    if (!sel.get(i).equals(chordsInRootPos.get(i))) {
                        x = false;
                    }
                }
                // The loop has no early exit, so every stored progression is compared even after a
                // match is found.
                contains = contains || x;
            }

            if (contains) {
                Toast t = Toast.makeText(editor.getActivity(),
                        "Progression already in list", Toast.LENGTH_LONG);
                t.show();
            } else {
                // The freshly built list is stored itself, and each click creates a new one.
                selectedProgressions.add(chordsInRootPos);
                this.editor.refreshChordList();
                this.dialog.dismiss();
            }
        }
    }
}
