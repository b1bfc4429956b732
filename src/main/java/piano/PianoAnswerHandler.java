/*
 * Lets a PianoView serve as the exercise's answer view. resetAnswer marks the key note and scrolls
 * it into view while input is awaited. showAnswer replaces the marks with numbered correct keys
 * and the chosen key. saveState and restoreState carry the marks, the scroll position and the
 * input mode across recreation. All state lives on the shared PianoView: noteMarks keyed by offset
 * from baseNote, awaitingInput and the scroll position. isAnswerable reports false until the view
 * has drawn.
 */
package piano;

import android.widget.FrameLayout;

import app.answer.AnswerView;

import com.calrilia.allevik.exerciseactivity.pianoview.PianoView;

import app.exercise2.Exercise;
import app.exercise2.ExerciseType;
import app.exercise2.Question;

import music.theory.Note;
import music.theory.PitchClass;

import app.training.TrainingIdentFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridges {@link PianoView} to the exercise answer flow: shows the correct
 * keys, marks the chosen answer, and saves/restores scroll and highlight state.
 * markAnswer(app.allevik.theory.Exercise, app.allevik.theory.Exercise) is not supported here.
 */
public final class PianoAnswerHandler implements AnswerView {

    public TrainingIdentFragment fragment;
    public PianoView pianoView;

    @Override
    public boolean isAnswerable() {
        return pianoView.hasDrawn;
    }

    @Override
    public void resetAnswer(Note keyNote, app.allevik.theory.Exercise te, Exercise exercise) {
        PianoView view = pianoView;
        // Tonal melodies mark their first note instead of the key note.
        int keyNumber = (exercise.type == ExerciseType.TONAL_MELODIES
                ? (Note) te.getNotes(keyNote, exercise).get(0) : keyNote).toMidi();
        view.noteMarks.clear();
        // Positions are offsets from the view's baseNote; this mark gets number 1 and the same
        // color value that showAnswer uses for correct keys.
        view.putNoteMark(keyNumber - view.baseNote, -16711936, 1, view.getHighlightMode(te, exercise, true));
        view.awaitingInput = true;
        int width = view.getWidth();
        int scrollX;
        if (te != null) {
            // getOffset picks the alignment. 3 centers the key; 1, as Chord returns, puts its left
            // edge half a boundaryX(0) from the left; anything else puts its right edge that far
            // from the right. e.g. centering a key spanning 400 to 440 in a 300-pixel view gives
            // 420 - 150 = 270.
            int alignment = te.getOffset();
            if (alignment == 3) {
                // center the key in the visible area
                int left = view.getKeyLeft(keyNumber - view.baseNote);
                scrollX = (view.getKeyRight(keyNumber - view.baseNote) + left) / 2 - width / 2;
            } else if (alignment == 1) {
                scrollX = view.getKeyLeft(keyNumber - view.baseNote) - view.keyLayout.boundaryX(0) / 2;
            } else {
                scrollX = view.getKeyRight(keyNumber - view.baseNote) - width + view.keyLayout.boundaryX(0) / 2;
            }
        } else {
            scrollX = 0;
        }
        // Clamped to 0 through maxScrollX so that keys near either end do not scroll past the
        // keyboard.
        if (scrollX < 0) {
            scrollX = 0;
        } else {
            int maxScrollX = view.maxScrollX;
            if (scrollX > maxScrollX) {
                scrollX = maxScrollX;
            }
        }
        view.scrollTo(scrollX, 0);
        // Keeps the small overview piano in step with the main view, as a fraction of the total
        // width.
        view.smallScrollPiano.setViewRegionPosRatio((float) scrollX / view.totalWidth);
        view.invalidate();
    }

    @Override
    public void markAnswer(app.allevik.theory.Exercise te, app.allevik.theory.Exercise selectedTe) {
        throw new RuntimeException("use another showAnswer method");
    }

    @Override
    public void showAnswer(
        Note selectedKeyNote, Exercise exercise,
        List correctNotes, ArrayList choiceNotes, int answerIdx) {
        PianoView view = pianoView;
        PitchClass keyPitch = new PitchClass(selectedKeyNote.toMidi());
        ArrayList correctPitches = PitchClass.fromPitches(correctNotes);
        ArrayList choicePitches = PitchClass.fromPitches(choiceNotes);
        Question question = view.exerciseController.getQuestion();
        view.awaitingInput = false;
        view.noteMarks.clear();
        boolean keyNoteShown = false;
        int number = 1;
        // Correct keys are numbered from 1 upward in list order; only when the first of them is
        // the key note does it get the special highlight mode instead of 1.
        for (int idx = 0; idx < correctPitches.size(); idx++) {
            PitchClass pitch = (PitchClass) correctPitches.get(idx);
            int marker;
            if (number == 1 && pitch.equals(keyPitch)) {
                marker = view.getHighlightMode(question.getChoice(), exercise, false);
                keyNoteShown = true;
            } else {
                marker = 1;
            }
            view.putNoteMark(pitch.semitone - view.baseNote, -16711936, number, marker);
            number++;
        }
        // Marks the key note with number 1 even when it is not first among the correct pitches.
        if (!keyNoteShown) {
            view.putNoteMark(keyPitch.semitone - view.baseNote, -16711936, 1,
                view.getHighlightMode(question.getChoice(), exercise, true));
        }
        // A negative index means there is no choice to show. A correct choice only has its
        // existing mark recolored, since the loop above put a mark at that offset; a wrong choice
        // gets a new mark numbered answerIdx + 2.
        if (answerIdx >= 0) {
            PitchClass chosen = (PitchClass) choicePitches.get(answerIdx);
            if (correctPitches.contains(chosen)) {
                ((KeyHighlight) view.noteMarks.get(chosen.semitone - view.baseNote)).color = -65536;
                return;
            }
            view.putNoteMark(chosen.semitone - view.baseNote, -65536, answerIdx + 2, 1);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        pianoView.setEnabled(enabled);
    }

    @Override
    public HashMap saveState() {
        PianoView view = this.pianoView;
        HashMap map = new HashMap<>();
        // The scroll is saved as a fraction of totalWidth, and restoreState puts it in
        // pendingScrollRatio instead of scrolling directly. These key strings must match the ones
        // restoreState reads.
        map.put("SAVED_STATE_SCROLLRATIO", (float) view.getScrollX() / view.totalWidth);
        map.put("SAVED_STATE_COLLORED_KEYS", view.noteMarks);
        map.put("SAVED_STATE_ANSWER_MODE", view.awaitingInput);
        return map;
    }

    @Override
    public void restoreState(Map data) {
        PianoView view = this.pianoView;
        view.pendingScrollRatio = (Float) data.get("SAVED_STATE_SCROLLRATIO");
        view.noteMarks = (HashMap) data.get("SAVED_STATE_COLLORED_KEYS");
        view.awaitingInput = (Boolean) data.get("SAVED_STATE_ANSWER_MODE");
    }

    @Override
    public void addAnswerView(FrameLayout frame) {
        // -1 is MATCH_PARENT, so the piano fills the frame in both directions.
        android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(-1, -1);
        frame.addView(this.pianoView, layoutParams);
    }
}
