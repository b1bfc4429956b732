/*
 * A list adapter that draws each data map's title in a row with a checkbox and keeps the check
 * state in a boolean array indexed by row position. Callers read that array back through the
 * public checked field. getView inflates checked_list_item when no row is recycled, sets the box
 * from the array, and then attaches a CheckChangeListener for that position.
 */
package exercise.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.R;

import app.songs.CheckChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CheckedListAdapter extends SimpleAdapter {

    public final int subtitleMode;
    public final List items;
    public final Context context;
    /**
     * One flag per item. A null argument gives an all-false array; a supplied array is used as is,
     * so it needs at least one slot per item or getView fails on the later rows.
     */
    public final boolean[] checked;

    @SuppressWarnings("unchecked")
    public CheckedListAdapter(FragmentActivity activity, ArrayList data, boolean[] checked) {
        // from/to are null because getView binds the row views itself instead of letting
        // SimpleAdapter map keys.
        super(activity, data, android.R.layout.simple_list_item_2, null, null);
        this.context = activity;
        this.items = data;
        this.subtitleMode = 1;
        if (checked == null) {
            this.checked = new boolean[data.size()];
        } else {
            this.checked = checked;
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        TextView title, subtitle;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.checked_list_item, null);
        }

        title = (TextView) v.findViewById(R.id.checked_list_item_title);
        subtitle = (TextView) v.findViewById(R.id.checked_list_item_subtitle);
        CheckBox checkbox = v.findViewById(R.id.checked_list_item_check_box);
        checkbox.setVisibility(View.VISIBLE);

        // The listener is removed before setChecked so that restoring state on a recycled row does
        // not fire the listener of the row it last showed and write into that row's slot.
        checkbox.setOnCheckedChangeListener(null);
        if (checked[position]) {
            checkbox.setChecked(true);
        } else {
            checkbox.setChecked(false);
        }

        checkbox.setOnCheckedChangeListener(new CheckChangeListener(this, position, 1));

        @SuppressWarnings("unchecked")
        Map<String, String> o = (Map<String, String>) items.get(position);
        title.setText(o.get("DATA_KEY_TITLE"));
        subtitle.setText(o.get("DATA_KEY_SUBTITLE"));

        // subtitleMode is fixed at 1 by the constructor, so the subtitle is always hidden.
        if (this.subtitleMode == 1) {
            subtitle.setVisibility(View.GONE);
        }

        return v;
    }
}
