/*
 * Lists the candidate songs for one interval as single-choice rows, each with a radio button, a
 * title, and an optional hint, note and video link. selectedPosition decides which radio button is
 * drawn checked. Checking one hands control to CheckChangeListener, which updates
 * selectedPosition, saves the choice and calls notifyDataSetChanged so that every row is redrawn
 * against the new selection.
 */
package app.songs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SongSelectionAdapter extends SimpleAdapter {

    public final Context context;

    public final int intervalNo;

    /**
     * Holds the row position of the chosen song, not a catalog index. It defaults to 0 until
     * assigned.
     */
    public int selectedPosition;
    public final List songs;

    public SongSelectionAdapter(FragmentActivity fragmentActivity, ArrayList arrayList, int intervalNo) {
        super(fragmentActivity, arrayList, android.R.layout.simple_list_item_2, null, null);
        this.context = fragmentActivity;
        this.songs = arrayList;
        this.intervalNo = intervalNo;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.songs_selection_list_item, (ViewGroup) null);
        }
        TextView titleView = (TextView) view.findViewById(R.id.textViewSongTitle);
        TextView descrView = (TextView) view.findViewById(R.id.textViewSongDescr);
        TextView noteView = (TextView) view.findViewById(R.id.textViewSongNote);
        View videoLinkView = (TextView) view.findViewById(R.id.textViewSongVideoLink);
        CompoundButton radioButton = (RadioButton) view.findViewById(R.id.radioButton);
        // A fresh listener on each call ties the button to this row's position even when the view
        // is recycled.
        radioButton.setOnCheckedChangeListener(new CheckChangeListener(this, position, 0));
        Song song = (Song) ((Map) this.songs.get(position)).get("DATA_KEY_SONG");
        String title = song.title;
        String note = song.note;
        String hint = song.hint;
        titleView.setText(title);
        if (hint != null && hint.length() > 0) {
            descrView.setText("(" + hint + ")");
            descrView.setVisibility(View.VISIBLE);
        } else {
            descrView.setVisibility(8);
        }
        if (note != null && note.length() > 0) {
            noteView.setText(note);
            noteView.setVisibility(View.VISIBLE);
        } else {
            noteView.setVisibility(8);
        }
        String videoLink = song.videoLink;
        // Only rows with a non-empty link get a LinkClickListener that opens it. Other rows get no
        // listener here.
        if (videoLink == null || videoLink.length() <= 0) {
            videoLinkView.setVisibility(8);
        } else {
            videoLinkView.setOnClickListener(new LinkClickListener(0, this, song));
            videoLinkView.setVisibility(View.VISIBLE);
        }

        // This is set on every call so that a recycled row shows the current selection. Only the
        // row whose position equals selectedPosition is checked.
        radioButton.setChecked(this.selectedPosition == position);
        return view;
    }
}
