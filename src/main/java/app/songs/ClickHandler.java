/*
 * Handles a click by casting target according to kind. Kind 0 shows a fixed dialog telling the
 * user to tap a song title, and any other kind switches the answer view into mode 4 and refreshes
 * its note labels.
 */
package app.songs;

import android.view.View;

import app.answer.NotationAnswerView;

import display.DisplayUtils;

/**
 * Shared click listener whose kind fixes the target type: 0 is SongListAdapter, and any other kind
 * is NotationAnswerView.
 */
public final class ClickHandler implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ClickHandler(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DisplayUtils.showMessageDialog(((SongListAdapter) this.target).context, null, "Click on the song title to edit it", "OK", null);
                return;
            default:
                NotationAnswerView notationAnswerView = (NotationAnswerView) this.target;
                // The mode is set before updateNoteLabels so that the refresh uses it.
                notationAnswerView.mode = 4;
                notationAnswerView.updateNoteLabels();
                return;
        }
    }
}
