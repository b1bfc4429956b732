/*
 * Forwards a click on a song row to the adapter's callback as a signed interval number. Kinds 0
 * and 2 send intervalNo unchanged for the ascending song, and kind 1 and any other kind send its
 * negation for the descending one.
 */
package app.songs;

import android.view.View;

public final class IntervalButtonClickListener implements View.OnClickListener {

    public final int kind;

    public final int intervalNo;

    public final SongListAdapter adapter;

    public IntervalButtonClickListener(SongListAdapter songListAdapter, int intervalNo, int kind) {
        this.kind = kind;
        this.adapter = songListAdapter;
        this.intervalNo = intervalNo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.adapter.callback.onSongClicked(this.intervalNo);
                return;
            case 1:
                // Example: a tap on the second title in the row for interval 4 sends -4.
                this.adapter.callback.onSongClicked(-this.intervalNo);
                return;
            case 2:
                this.adapter.callback.onSongClicked(this.intervalNo);
                return;
            default:
                this.adapter.callback.onSongClicked(-this.intervalNo);
                return;
        }
    }
}
