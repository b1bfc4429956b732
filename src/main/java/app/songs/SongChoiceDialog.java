package app.songs;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calrilia.allevik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;
import prefs.PreferencesUtils;

/**
 * The song choice of one signed interval, opened from the songs list: the user's own song (when
 * one is saved) and the catalog songs, each with a radio button that saves the choice. "Own song"
 * enters or edits the user's own song and chooses it. Closing the dialog shows the choice in the
 * list.
 */
public final class SongChoiceDialog {

    public final SongsFragment fragment;

    public SongChoiceDialog(SongsFragment fragment) {
        this.fragment = fragment;
    }

    public void onSongClicked(int intervalNo) {
        FragmentActivity activity = fragment.getActivity();
        ArrayList<Map<String, Object>> rows = new ArrayList<>();
        boolean hasCustom = AppUtils.hasCustomIntervalSongName(intervalNo, activity);
        if (hasCustom) {
            rows.add(songRow(new Song(AppUtils.loadCustomIntervalSongName(activity, intervalNo, 1),
                    AppUtils.loadCustomIntervalSongName(activity, intervalNo, 2),
                    AppUtils.loadCustomIntervalSongName(activity, intervalNo, 3),
                    null)));
        }
        for (Song song : (List<Song>) SongCatalog.songsByInterval.get(intervalNo)) {
            rows.add(songRow(song));
        }
        SongSelectionAdapter adapter = new SongSelectionAdapter(activity, rows, intervalNo);
        // the custom song is stored as index -1 and listed first, so every index moves down by one
        int songIndex = PreferencesUtils.getPreferences(activity).getInt("KEY_INTERVAL_SONG_INDEX_" + intervalNo, 0);
        adapter.selectedPosition = hasCustom ? songIndex + 1 : songIndex;
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.songs_choose_title)
                .setView(listView)
                .setPositiveButton(R.string.general_ok, null)
                .setNeutralButton(R.string.songs_own_song, (dialog, which) -> editOwnSong(intervalNo))
                .setOnDismissListener(dialog -> refreshList())
                .show();
    }

    /** Asks for title, note and hint of the user's own song, saves them and chooses the song. */
    public void editOwnSong(int intervalNo) {
        FragmentActivity activity = fragment.getActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.songs_custom_song_dialog, null);
        EditText title = view.findViewById(R.id.editTextSongTitle);
        EditText note = view.findViewById(R.id.editTextSongNote);
        EditText hint = view.findViewById(R.id.editTextSongHint);
        title.setText(AppUtils.loadCustomIntervalSongName(activity, intervalNo, 1));
        note.setText(AppUtils.loadCustomIntervalSongName(activity, intervalNo, 2));
        hint.setText(AppUtils.loadCustomIntervalSongName(activity, intervalNo, 3));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.songs_own_song)
                .setView(view)
                .setPositiveButton(R.string.general_ok, (dialog, which) -> {
                    AppUtils.saveCustomIntervalSongName(activity, intervalNo, 1, title.getText().toString());
                    AppUtils.saveCustomIntervalSongName(activity, intervalNo, 2, note.getText().toString());
                    AppUtils.saveCustomIntervalSongName(activity, intervalNo, 3, hint.getText().toString());
                    SharedPreferences.Editor edit = PreferencesUtils.getPreferences(activity).edit();
                    edit.putInt("KEY_INTERVAL_SONG_INDEX_" + intervalNo, -1);
                    edit.apply();
                    refreshList();
                })
                .setNegativeButton(R.string.general_cancel, null)
                .show();
    }

    /** Makes the songs list again, so it shows the chosen songs. */
    public void refreshList() {
        if (fragment.isAdded()) {
            FragmentManager fragmentManager = fragment.getParentFragmentManager();
            fragmentManager.beginTransaction().detach(fragment).commitNow();
            fragmentManager.beginTransaction().attach(fragment).commitNow();
        }
    }

    private static Map<String, Object> songRow(Song song) {
        Map<String, Object> row = new HashMap<>();
        row.put("DATA_KEY_SONG", song);
        return row;
    }
}
