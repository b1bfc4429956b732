/*
 * Draws one row per interval, each showing the interval name and two chosen songs with their
 * hints, the first ascending and the second descending. Rows are maps built by SongsFragment, and
 * getView reads them itself, so SimpleAdapter's own column mapping is unused. Taps on a song title
 * or hint go to the SongChoiceDialog callback with the signed interval number, and a tap on the
 * interval name shows a hint dialog.
 */
package app.songs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SongListAdapter extends SimpleAdapter {

    public final List items;
    public final Context context;
    public final SongChoiceDialog callback;

    public SongListAdapter(FragmentActivity activity, ArrayList arrayList, SongChoiceDialog songChoiceDialog) {
        super(activity, arrayList, android.R.layout.simple_list_item_2, null, null);
        this.context = activity;
        this.items = arrayList;
        this.callback = songChoiceDialog;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.songs_list_item, (ViewGroup) null);
        }
        TextView intervalNameView = (TextView) view.findViewById(R.id.textViewIntervalName);
        TextView titleView1 = (TextView) view.findViewById(R.id.textViewSongTitle1);
        TextView titleView2 = (TextView) view.findViewById(R.id.textViewSongTitle2);
        TextView descrView1 = (TextView) view.findViewById(R.id.textViewSongDescr1);
        TextView descrView2 = (TextView) view.findViewById(R.id.textViewSongDescr2);
        // The row's interval comes from its position, so rows must be in interval order starting
        // at 1. Position 0 is interval 1 and position 11 is interval 12.
        int intervalNo = position + 1;
        // Listeners are set on every call, not only on inflation, because a recycled view would
        // otherwise keep the interval of the row it last showed.
        titleView1.setOnClickListener(new IntervalButtonClickListener(this, intervalNo, 0));
        titleView2.setOnClickListener(new IntervalButtonClickListener(this, intervalNo, 1));
        descrView1.setOnClickListener(new IntervalButtonClickListener(this, intervalNo, 2));
        descrView2.setOnClickListener(new IntervalButtonClickListener(this, intervalNo, 3));

        intervalNameView.setOnClickListener(new ClickHandler(this, 0));

        Map map = (Map) this.items.get(position);
        String intervalName = (String) map.get("DATA_KEY_INTERVAL_NAME");
        Song song1 = (Song) map.get("DATA_KEY_SONG1");
        Song song2 = (Song) map.get("DATA_KEY_SONG2");

        intervalNameView.setText(intervalName);
        String title1 = song1.title;
        String hint1 = song1.hint;
        titleView1.setText(title1);
        String title2 = song2.title;
        String hint2 = song2.hint;
        titleView2.setText(title2);
        if (hint1 != null && hint1.length() > 0) {
            descrView1.setText("(" + hint1 + ")");
        } else {
            descrView1.setText("");
        }
        if (hint2 != null && hint2.length() > 0) {
            descrView2.setText("(" + hint2 + ")");
            return view;
        }
        descrView2.setText("");
        return view;
    }
}
