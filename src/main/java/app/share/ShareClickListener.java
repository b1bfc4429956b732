/*
 * Dispatches a click to one of three owners, chosen by action: 0 selects a share background on a
 * ShareFragment, 1 adds a sequence element to a SeqAnswerView's answer, and any other value plays
 * and records a solfege answer on a SequenceAnswerView. position indexes the owner's list. owner
 * is cast to the type that action expects, so a mismatched pair throws ClassCastException.
 */
package app.share;

import android.view.View;

import java.util.ArrayList;

import app.answer.SeqAnswerView;
import app.answer.SequenceAnswerView;
import music.theory.MusicElement;
import music.theory.Note;
import app.sound.SoundManager;
import app.allevik.theory.SolfegeNote;

public final class ShareClickListener implements View.OnClickListener {
    public final int action;
    public final Object owner;
    public final int position;

    public ShareClickListener(int position, int action, Object owner) {
        this.action = action;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        int i = this.action;
        int pos = this.position;
        Object owner = this.owner;
        switch (i) {
            case 0:
                ShareFragment shareFragment = (ShareFragment) owner;
                int[] images = ShareFragment.SHARE_IMAGES;
                shareFragment.selectImage(pos);
                return;
            case 1:
                SeqAnswerView seqAnswerView = (SeqAnswerView) owner;
                MusicElement element = (MusicElement) seqAnswerView.elements.get(pos);
                // The element is recorded and checked only while finished is true; otherwise the
                // click does nothing.
                if (seqAnswerView.finished) {
                    seqAnswerView.userAnswer.add(element);
                    seqAnswerView.checkAnswer(true);
                    return;
                }
                return;
            default:
                SequenceAnswerView seqAnswerView2 = (SequenceAnswerView) owner;
                SolfegeNote solfegeNote = (SolfegeNote) seqAnswerView2.answerList.get(pos);
                // Only the first note returned for this solfege choice is played.
                Note note = (Note) ((ArrayList) solfegeNote.getNotes(seqAnswerView2.exerciseState.answerNote, seqAnswerView2.question)).get(0);
                // Stops the previous playback handle first so taps don't overlap, then keeps the
                // new handle for the next tap.
                if (seqAnswerView2.answerHandler != null) {
                    SoundManager.getInstance(seqAnswerView2.fragment.getContext()).soundLoader.stop(seqAnswerView2.answerHandler);
                }
                seqAnswerView2.answerHandler = SoundManager.getInstance(seqAnswerView2.fragment.getContext()).soundLoader.play(note);
                if (seqAnswerView2.isAnswerPending) {
                    seqAnswerView2.userAnswers.add(solfegeNote);
                    seqAnswerView2.evaluateAnswer(true);
                    return;
                }
                return;
        }
    }
}
