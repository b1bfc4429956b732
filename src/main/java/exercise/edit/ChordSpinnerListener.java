/*
 * Whenever any spinner selection changes, asks the owning ChordsEditFragment to rebuild the chord
 * from the views under anchorView, passing false; clearing the selection does nothing.
 */
package exercise.edit;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public final class ChordSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final ChordsEditFragment owner;
    public final View anchorView;

    /**
     * Rebuilds the chord from the dialog views whenever a spinner selection changes.
     */
    public ChordSpinnerListener(ChordsEditFragment owner, View anchorView) {
        this.owner = owner;
        this.anchorView = anchorView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        ArrayList presetChords = ChordsEditFragment.presetChords;
        owner.buildChordFromViews(this.anchorView, false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }
}
