/*
 * On click, asks the owning ChordsEditFragment to rebuild the chord from the views under
 * anchorView. Mode 0 passes false to buildChordFromViews, and every other mode passes true.
 */
package exercise.edit;

import android.view.View;

import java.util.ArrayList;

public final class ChordToggleClickListener implements View.OnClickListener {
    
    public final ChordsEditFragment owner;
    public final View anchorView;
    public final int mode;

    public ChordToggleClickListener(ChordsEditFragment owner, View anchorView, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.anchorView = anchorView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        if (mode == 0) {
            ArrayList presetChords = ChordsEditFragment.presetChords;
            owner.buildChordFromViews(this.anchorView, false);
        } else {
            ArrayList presetChords1 = ChordsEditFragment.presetChords;
            owner.buildChordFromViews(this.anchorView, true);
        }
    }
}
