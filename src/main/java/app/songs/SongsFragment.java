/*
 * Shows, for each of the twelve intervals, the song chosen as an example for the ascending and the
 * descending direction. The rows are rebuilt in onResume from preferences and SongCatalog, so a
 * choice saved elsewhere appears as soon as the fragment comes back into view. Each row map
 * carries the interval label and two Song objects under the keys SongListAdapter reads. The
 * adapter gets a SongChoiceDialog built on this fragment to handle song taps.
 */
package app.songs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calrilia.allevik.R;

import app.util.AppUtils;
import app.util2.AnalyticsTracker;
import app.allevik.theory.Interval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import prefs.PreferencesUtils;
import display.DisplayUtils;

public class SongsFragment extends Fragment {

    public ListView listView;
    public ArrayList rows;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enable options menu
        this.setHasOptionsMenu(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Removing every item leaves this screen with an empty options menu.
        menu.clear();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.songs_fragment, container, false);

        this.listView = (ListView)view.findViewById(R.id.listView);
        // Kind 0 makes any row tap show the hint about tapping a song title.
        listView.setOnItemClickListener(new SongItemClickListener(this, 0));
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsTracker.getInstance(getContext()).logScreenView("SongsFragment");

        getActivity().setTitle(getResources().getString(R.string.songs_fragment_title));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);

        rows = new ArrayList<>();

        for (int intervalNo = 1; intervalNo <= 12; intervalNo++) {

            // ascending
            SharedPreferences prefs = PreferencesUtils.getPreferences(getActivity());
            // The stored value is a catalog index into the list for this interval, or -1 for a
            // custom song. With nothing stored it is 0, the first catalog song. Any other value
            // must be a valid index, or get throws.
            int songIndex = prefs.getInt("KEY_INTERVAL_SONG_INDEX_" + intervalNo, 0);
            Song song1;
            // -1 marks a song entered by the user
            if (songIndex == -1) {
                // Parts 1 to 3 of the stored custom entry become the first three constructor
                // arguments, and the fourth is null.
                song1 = new Song(AppUtils.loadCustomIntervalSongName(getActivity(), intervalNo, 1),
                                 AppUtils.loadCustomIntervalSongName(getActivity(), intervalNo, 2),
                                 AppUtils.loadCustomIntervalSongName(getActivity(), intervalNo, 3),
                                 null);
            } else {
                List<Song> songs = (List<Song>)SongCatalog.songsByInterval.get(intervalNo);
                song1 = songs.get(songIndex);
            }

            // descending
            prefs = PreferencesUtils.getPreferences(getActivity());
            // Descending choices use the negated interval in the key, for example
            // KEY_INTERVAL_SONG_INDEX_-5 for interval 5.
            songIndex = prefs.getInt("KEY_INTERVAL_SONG_INDEX_" + (-intervalNo), 0);
            Song song2;
            if (songIndex == -1) {
                song2 = new Song(AppUtils.loadCustomIntervalSongName(getActivity(), -intervalNo, 1),
                        AppUtils.loadCustomIntervalSongName(getActivity(), -intervalNo, 2),
                        AppUtils.loadCustomIntervalSongName(getActivity(), -intervalNo, 3),
                        null);
            } else {
                List<Song> songs = (List<Song>) SongCatalog.songsByInterval.get(-intervalNo);
                song2 = songs.get(songIndex);
            }

            Map<String, Object> hm = new HashMap<String, Object>();
            hm.put("DATA_KEY_INTERVAL_NAME", DisplayUtils.formatLabel(new Interval(intervalNo).toLabel(getActivity(), null, 0), false));
            hm.put("DATA_KEY_SONG1", song1);
            hm.put("DATA_KEY_SONG2", song2);
            rows.add(hm);
        }

        SongListAdapter listAdapter = new SongListAdapter(getActivity(), rows, new SongChoiceDialog(this));

        // populate songs
        listView.setAdapter(listAdapter);
    }
}
