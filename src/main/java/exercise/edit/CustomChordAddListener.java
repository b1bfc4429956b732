/*
 * Builds a chord from the dialog views. If it is already in customChords or getAllChords, a toast
 * is shown and the dialog stays open. Otherwise the chord is appended to customChords, the checked
 * list is rebuilt with a new checked row, and the dialog is dismissed.
 */
package exercise.edit;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.calrilia.allevik.R;

import app.allevik.theory.Chord;

import java.util.ArrayList;

public final class CustomChordAddListener implements View.OnClickListener {

    public final ChordsEditFragment owner;
    public final View anchorView;
    public final AlertDialog dialog;

    /**
     * Listener that adds a custom Chord from the dialog to the list.
     */
    public CustomChordAddListener(ChordsEditFragment owner, View anchorView, AlertDialog dialog) {
        this.owner = owner;
        this.anchorView = anchorView;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        ArrayList presetChords = ChordsEditFragment.presetChords;
        Chord selected = owner.buildChordFromViews(this.anchorView, false);
        // Judge whether selected chord was already chosen
        if(this.owner.customChords.contains(selected) || this.owner.getAllChords().contains(selected)) {
            Toast t = Toast.makeText(this.owner.getActivity(),
                    this.owner.getResources().getString(R.string.custom_chord_already_in_list), Toast.LENGTH_LONG);
            t.show();
        } else {
            this.owner.customChords.add(selected);
            ListView listView = (ListView) this.owner.getActivity().findViewById(R.id.exercise_edit_fragment_list);
            CheckedListAdapter adapter = (CheckedListAdapter) listView.getAdapter();
            boolean[] oldChecked = adapter.checked;
            // The new flag goes at index customChords.size() - 1, and old flags from that index on
            // shift up by one. E.g. with 5 old flags and customChords now holding 3, index 2 is
            // set, old 0–1 stay in place, and old 2–4 move to 3–5.
            boolean[] checked = new boolean[oldChecked.length + 1];
            checked[this.owner.customChords.size() - 1] = true;
            for(int i = 0; i < this.owner.customChords.size() - 1; i++) {
                checked[i] = oldChecked[i];
            }
            for(int i = this.owner.customChords.size() - 1; i < oldChecked.length; i++) {
                checked[i + 1] = oldChecked[i];
            }
            // A new adapter is built rather than updating the old one, whose items list and
            // checked array are final fields.
            CheckedListAdapter newAdapter = new CheckedListAdapter(this.owner.getActivity(), this.owner.buildChordListItems(), checked);
            ListView newListView = (ListView) this.owner.getActivity().findViewById(R.id.exercise_edit_fragment_list);
            newListView.setAdapter(newAdapter);
            this.dialog.dismiss();
        }
    }
}
