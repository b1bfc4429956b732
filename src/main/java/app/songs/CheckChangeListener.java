/*
 * Reacts to a compound button's check change in one of two ways chosen by kind. Kind 0 casts the
 * adapter to SongSelectionAdapter. Checking a row makes it the selection, saves the matching
 * catalog index for the adapter's interval in preferences and redraws the list, while unchecking
 * does nothing. Any other kind copies the new state into a CheckedListAdapter's checked array at
 * the row's position.
 */
package app.songs;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;

import app.util.AppUtils;
import app.util2.AnalyticsTracker;
import exercise.edit.CheckedListAdapter;

import prefs.PreferencesUtils;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;

    public final int position;

    public final SimpleAdapter adapter;

    public CheckChangeListener(SimpleAdapter simpleAdapter, int position, int kind) {
        this.kind = kind;
        this.adapter = simpleAdapter;
        this.position = position;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                SongSelectionAdapter songSelectionAdapter = (SongSelectionAdapter) this.adapter;
                if (isChecked) {
                    int selected = this.position;
                    songSelectionAdapter.selectedPosition = selected;
                    // a custom song occupies the first row, so catalog indices are shifted by one
                    int songIndex = AppUtils.hasCustomIntervalSongName(songSelectionAdapter.intervalNo, songSelectionAdapter.context) ? selected - 1 : selected;
                    Context context = songSelectionAdapter.context;
                    int intervalNo = songSelectionAdapter.intervalNo;
                    SharedPreferences.Editor edit = PreferencesUtils.getPreferences(context).edit();
                    // Example: when the interval has a custom song, row 0 stores -1, which
                    // SongsFragment reads as the custom song, and row 2 stores catalog index 1.
                    // Without one, row 2 stores 2.
                    edit.putInt("KEY_INTERVAL_SONG_INDEX_" + intervalNo, songIndex);
                    edit.apply();
                    AnalyticsTracker.getInstance(songSelectionAdapter.context);
                    songSelectionAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                ((CheckedListAdapter) this.adapter).checked[this.position] = isChecked;
                return;
        }
    }
}
