package app.songs;

import android.os.Message;
import android.view.View;

import androidx.preference.Preference;

import dialog.AlertController;

import app.answer.NotationAnswerView;

import display.DisplayUtils;

/**
 * Shared click listener whose kind fixes the target type: 0 is SongListAdapter, 1 is
 * AlertController, 2 is Preference, and any other kind is NotationAnswerView.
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
                DisplayUtils.showMessage(((SongListAdapter) this.target).context, null, "Click on the song title to edit it", "OK", null);
                return;
            case 1:
                AlertController alertController = ((AlertController) this.target);
                Message obtain = null;
                if (view == alertController.positiveButton) {
                    Message message = alertController.positiveMessage;
                    if (message != null) {
                        // Message.obtain sends a copy, so the stored message stays available for
                        // later clicks.
                        obtain = Message.obtain(message);
                    }
                } else if (view == alertController.negativeButton) {
                    Message message2 = alertController.negativeMessage;
                    if (message2 != null) {
                        obtain = Message.obtain(message2);
                    }
                } else {
                    if (view == alertController.neutralButton) {
                        Message message3 = alertController.neutralMessage;
                        if (message3 != null) {
                            obtain = Message.obtain(message3);
                        }
                    }
                }
                if (obtain != null) {
                    obtain.sendToTarget();
                }
                // Posted for every click after any button message, including clicks on views that
                // match none of the three buttons.
                alertController.handler.obtainMessage(1, alertController.dialogInterface).sendToTarget();
                return;
            case 2:
                ((Preference) this.target).r(view);
                return;
            default:
                NotationAnswerView notationAnswerView = (NotationAnswerView) this.target;
                // The mode is set before the labels are refreshed, so the labels reflect it.
                notationAnswerView.mode = 4;
                notationAnswerView.updateNoteLabels();
                return;
        }
    }
}
