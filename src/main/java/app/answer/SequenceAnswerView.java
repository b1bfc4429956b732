package app.answer;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrilia.allevik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.allevik.theory.Exercise;
import app.allevik.theory.MusicUtils;
import app.allevik.theory.SolfegeNote;
import app.allevik.theory.SolfegeSequence;

import app.exercise2.ExerciseType;
import app.exercise2.Question;

import app.exercise3.MelodyExercise2;
import app.exercise3.NoteExercise;

import app.sound.SoundSlot;

import app.share.ShareClickListener;

import app.training.TrainingIdentFragment;

import music.theory.Note;

import display.DisplayUtils;

/** A view for capturing the user's answer to a solfege sequence exercise. */
public final class SequenceAnswerView implements AnswerView {

    private static final String SAVED_STATE_USER_ANSWER = "SAVED_STATE_USER_ANSWER";

    /** The fragment this answer view is attached to. */
    public TrainingIdentFragment fragment;

    /** The question being asked - and must be answered. */
    public MelodyExercise2 question;

    public Question exerciseState;

    public SoundSlot answerHandler;

    /** The correct answer sequence. */
    public SolfegeSequence correctAnswer;

    /** The list of notes that the user can choose. */
    public ArrayList answerList;

    /** The answer buttons; the button at an index goes with the note at that index in {@link #answerList}. */
    public ArrayList answerButtons;

    /** TextViews displaying the user's answer, the correct answer and the title of the correct answer. */
    public TextView questionText,
            secondaryText,
            correctTitleText;

    /** The notes the user has entered so far. */
    public ArrayList userAnswers;

    /** Whether the user is still entering the answer. */
    public boolean isAnswerPending;

    /** Creates the answer note list and sets the text of the used buttons. */
    public void setupQuestion (MelodyExercise2 question, Question exerciseState) {
        // Needs addAnswerView to have filled answerButtons first, and the parsed note list may
        // hold at most as many notes as there are buttons.
        this.question = question;
        this.exerciseState = exerciseState;
        correctAnswer = (SolfegeSequence) exerciseState.choices.get(0);

        // initialize all answer buttons and responders
        answerList = NoteExercise.parseNoteList(question.noteList);

        // display the used buttons
        int buttonsUsed = answerList.size();
        // Hides every button first so buttons shown for an earlier, longer note list do not stay
        // visible.
        for (Object btnobj : answerButtons) { ((Button) btnobj).setVisibility(View.GONE); }
        for (int i = 0; i < buttonsUsed; ++i) {
            Button b = (Button)answerButtons.get(i);
            b.setVisibility(View.VISIBLE);
            SolfegeNote item = (SolfegeNote)answerList.get(i);
            b.setText(item.toLabel(fragment.getContext(),question,0));
            // The index i ties the click to the note at the same position in answerList.
            b.setOnClickListener(new ShareClickListener (i, 2, this));
        }

        // fill up the last row of three with invisible buttons
        int unused = buttonsUsed % 3;
        // With 7 notes, unused is 1 and lastRowStart is 6, so the buttons at indexes 7 and 8
        // become INVISIBLE; unlike GONE, INVISIBLE keeps their space so the last row still holds
        // three slots. With 15 buttons the largest index touched is 14.
        int lastRowStart = buttonsUsed - unused;
        if (unused == 1) {
            ((Button) answerButtons.get(lastRowStart+1)).setVisibility(View.INVISIBLE);
            ((Button) answerButtons.get(lastRowStart+2)).setVisibility(View.INVISIBLE);
        } else if (unused == 2) {
            ((Button) answerButtons.get(lastRowStart+2)).setVisibility(View.INVISIBLE);
        }
    }

    public void updateAnswerText (boolean showCursor) {
        String text = "";
        for (Object syl : userAnswers) { text = MusicUtils.appendTwo(((SolfegeNote) syl).toLabel(fragment.getContext(), question, 0), " - ", new StringBuilder(text)); }
        // The trailing "?" shows that more notes are expected; it is used only while the answer is
        // correct but incomplete.
        if (showCursor) {
            text = text + "?";
        } else {
            text = text.substring(0, text.length() - 3);
        }
        questionText.setText(text);
    }

    @Override
    public void showAnswer(Note note,
                           app.exercise2.Exercise userAnswer,
                           List answerList,
                           ArrayList answerButtons,
                           int correctIndex) {
    }

    @Override
    public boolean isAnswerable() { return true; }

    @Override
    public void addAnswerView(FrameLayout parentLayout) {
        View includedLayout = this.fragment.getActivity()
                .getLayoutInflater()
                .inflate(R.layout.training_buttons_seq_answer_view, null);
        questionText = (TextView) includedLayout.findViewById(R.id.topTextView1);
        secondaryText = (TextView) includedLayout.findViewById(R.id.topTextView2);
        correctTitleText = (TextView) includedLayout.findViewById(R.id.topTextViewCorrectTitle);

        // The order of the adds sets each button's index, which must match the order of
        // answerList.
        ArrayList rawAnswerButtons = answerButtons;
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton1));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton2));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton3));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton4));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton5));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton6));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton7));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton8));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton9));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton10));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton11));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton12));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton13));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton14));
        rawAnswerButtons.add(includedLayout.findViewById(R.id.buttonsAnswerViewButton15));
        LinearLayout.LayoutParams topLayout = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        parentLayout.addView(includedLayout, topLayout);
    }

    @Override
    public void restoreState(Map state) {
        // Expects the map returned by saveState; setupQuestion must already have set question and
        // correctAnswer, which evaluateAnswer reads.
        userAnswers = (ArrayList)state.get(SAVED_STATE_USER_ANSWER);
        evaluateAnswer(false);  // updates textView
    }

    @Override
    public void markAnswer(Exercise userAnswer, Exercise choice) {
    }

    @Override
    public void resetAnswer(Note note, Exercise questionChoice, app.exercise2.Exercise question) {
        userAnswers.clear();
        int darktheme = DisplayUtils.isDarkTheme(this.fragment.getContext())
                ? Color.WHITE : Color.BLACK;
        // Restores the normal text color after a wrong answer turned it red: white on the dark
        // theme, black otherwise.
        questionText.setTextColor(darktheme);
        questionText.setText("?");
        secondaryText.setVisibility(View.GONE);
        correctTitleText.setVisibility(View.GONE);
        isAnswerPending = true;
    }

    @Override
    public HashMap saveState() {
        HashMap state = new HashMap();
        // Stores the live list itself, so later entries and the clear in resetAnswer also change
        // the saved map.
        state.put(SAVED_STATE_USER_ANSWER, userAnswers);
        return state;
    }

    /** Checks whether the user's answers so far are correct and updates the texts.
     * @param playback {@code true} to submit the result to the fragment once the answer is wrong or complete.
     */
    public void evaluateAnswer(boolean playback) {

        // check if each answer to this point is correct.
        for ( int i=0; i<userAnswers.size(); ++i) {
            // Compares position by position against the correct sequence, so userAnswers must
            // never be longer than correctAnswer.elements; the first mismatch ends the answer.
            if (!userAnswers.get(i).equals(correctAnswer.elements.get(i))) {
                // wrong: show the whole correct sequence
                updateAnswerText(false);
                questionText.setTextColor(Color.RED);
                String correctSoFar = "";
                for (Object sl : correctAnswer.elements) {
                    correctSoFar = MusicUtils.appendTwo(((SolfegeNote) sl).toLabel(fragment.getContext(),question,0)," - ",new StringBuilder(correctSoFar));
                }
                correctSoFar = correctSoFar.substring(0, correctSoFar.length() - 3);
                secondaryText.setText(correctSoFar);
                secondaryText.setVisibility(View.VISIBLE);
                correctTitleText.setVisibility(View.VISIBLE);
                // Reports only when playback is true, so restoreState can redraw a finished answer
                // without submitting it again.
                if (playback)
                    fragment.submitAnswers(0, new ArrayList(), false);
                isAnswerPending = false;

                return;
            }
        }

        // here: all answers are correct so far.
        if (userAnswers.size() == question.noteCount) {
            updateAnswerText(false);
            if (playback)
                fragment.submitAnswers(0, new ArrayList(), true);
            isAnswerPending = false;
        } else {
            updateAnswerText(true);
        }
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Does nothing when no button list exists.
        if (answerButtons != null) {
            for (Object b : answerButtons) ((Button) b).setEnabled(isEnabled);
        }
    }

}
