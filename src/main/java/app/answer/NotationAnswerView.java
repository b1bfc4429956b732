/*
 * Shows seven note buttons plus flat and sharp buttons in a given FrameLayout, and keeps their
 * labels in step with the mode and octave fields. addAnswerView inflates the layout, wires the
 * buttons and ends with updateNoteLabels. updateNoteLabels turns mode into a flat, sharp or plain
 * accidental, highlights the matching accidental button and writes letter, accidental and octave
 * on each note button. The sharp button sets mode itself and relabels, while note and flat taps go
 * to listener objects created with this view. showAnswer and markAnswer always throw, several
 * other AnswerView methods do nothing, and saveState returns a map holding only a null entry.
 */
package app.answer;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calrilia.allevik.R;

import app.learn.TopicClickListener;
import app.songs.ClickHandler;

import app.training.TrainingIdentFragment;

import app.allevik.theory.Exercise;
import app.allevik.theory.MusicUtils;

import app.exercise2.ExerciseType;

import arrays.ArrayUtils;

import music.theory.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** An answer view with note buttons and flat/sharp buttons. */
public final class NotationAnswerView implements AnswerView {
    /** The fragment holding this view. */
    public TrainingIdentFragment fragment;

    /** The layout this view is added to. */
    public FrameLayout container;

    public ArrayList buttonList;

    /** The octave shown in the note button labels. */
    public int octave;

    /** The accidental mode shown in the note button labels. */
    public int mode;

    /** The flat and sharp buttons. */
    public Button flatButton, sharpButton;

    /** The note buttons. */
    public ArrayList noteButtons;

    @Override
    public void showAnswer(Note note, app.exercise2.Exercise userAnswer, List answerList, ArrayList answerButtons, int correctIndex) {
        throw new RuntimeException("wrong showAnswer method");
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }

    @Override
    public void addAnswerView(FrameLayout parentLayout) {
        // The fragment must be set, and noteButtons must already hold a list, because the seven
        // buttons are appended to it rather than to a new list. A second call would append seven
        // more.
        container = parentLayout;
        final View includedLayout = this.fragment.getActivity()
                    .getLayoutInflater()
                    .inflate(R.layout.training_notation_answer_view, null);
        flatButton = (Button) includedLayout.findViewById(R.id.notationViewInputButtonFlat);
        sharpButton = (Button) includedLayout.findViewById(R.id.notationViewInputButtonSharp);
        flatButton.setText("b");
        sharpButton.setText("#");
        flatButton.setOnClickListener(new ClickHandler(this, 3));
        // Sets mode to 6, the value passed to the second isModeSet test in updateNoteLabels, then
        // relabels at once so the highlight changes without another event.
        sharpButton.setOnClickListener(v -> {
            mode = 6;
            updateNoteLabels();
        });

        ArrayList matButtons = noteButtons;
        matButtons.add(includedLayout.findViewById(R.id.notationViewInputButton1));
        matButtons.add(includedLayout.findViewById(R.id.notationViewInputButton2));
        matButtons.add(includedLayout.findViewById(R.id.notationViewInputButton3));
        matButtons.add(includedLayout.findViewById(R.id.notationViewInputButton4));
        matButtons.add(includedLayout.findViewById(R.id.notationViewInputButton5));
        matButtons.add(includedLayout.findViewById(R.id.notationViewInputButton6));
        matButtons.add(includedLayout.findViewById(R.id.notationViewInputButton7));
        // Each listener gets index i, the same order updateNoteLabels uses to pick each button's
        // letter.
        for (int i=0; i<matButtons.size(); ++i) {
            ((Button)matButtons.get(i)).setOnClickListener(new TopicClickListener(i,1, this));
        }

        LinearLayout.LayoutParams topLayout = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(includedLayout, topLayout);

        // Runs last because it needs flatButton, sharpButton and all seven note buttons in place.
        updateNoteLabels();
    }

    @Override
    public void restoreState(Map state) {
    }

    @Override
    public HashMap saveState() {
        HashMap state = new HashMap();
        state.put("SAVED_STATE_MUSIC_ELEMENT_LIST", null);
        return state;
    }

    @Override
    public void markAnswer(Exercise userAnswer, Exercise choice) {
        // marking answers is not supported by this view
        Objects.requireNonNull(choice);
        // Always throws: a null choice fails in requireNonNull, and any other choice reaches this
        // throw.
        throw new NullPointerException();
    }

    @Override
    public void resetAnswer(Note note, Exercise questionChoice, app.exercise2.Exercise question) {
    }

    @Override
    public void setEnabled(boolean isEnabled) {}

    /** Labels the note buttons with note letter, accidental and octave, and highlights the
     * selected accidental button.
     */
    public void updateNoteLabels() {
        ArrayList labelButtons = noteButtons;
        String accidental;
        // The flat test comes first, so a mode that passes both isModeSet checks shows flat. A
        // mode that passes neither leaves both accidental buttons inactive and adds no accidental
        // to the labels.
        if (ArrayUtils.isModeSet(4,mode)) {
            flatButton.setBackgroundResource(R.drawable.answer_button);
            sharpButton.setBackgroundResource(R.drawable.answer_button_inactive);
            accidental = "b";
        } else if (ArrayUtils.isModeSet(6,mode)) {
            flatButton.setBackgroundResource(R.drawable.answer_button_inactive);
            sharpButton.setBackgroundResource(R.drawable.answer_button);
            accidental = "#";
        } else {
            flatButton.setBackgroundResource(R.drawable.answer_button_inactive);
            sharpButton.setBackgroundResource(R.drawable.answer_button_inactive);
            accidental = "";
        }
        for (int i=0; i<labelButtons.size(); ++i) {
            // Button i takes the letter for entry i of ArrayUtils.values(7), then the accidental
            // and the int octave are appended. For example, letter C, accidental # and octave 4
            // form C#4.
            String label = MusicUtils.getNoteLetter(ArrayUtils.values(7)[i]);
            label += accidental;
            label += octave;
            ((Button) labelButtons.get(i)).setText(label);
        }
    }
}
