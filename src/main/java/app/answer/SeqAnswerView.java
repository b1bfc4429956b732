/*
 * Shows a fixed layout of fifteen chord buttons and builds the user's chord progression answer one
 * chord at a time. addAnswerView must run before bindQuestion and resetAnswer, because it fills
 * the buttons and text views they use. bindQuestion labels one button per chord of the exercise,
 * hides the rest, and gives each one a ShareClickListener built with its index and this view.
 * checkAnswer compares userAnswer with the question's chords in root position. On the first
 * mismatch it shows the correct progression in red and reports a failure; at full length it
 * reports success; otherwise it shows the partial answer followed by "?".
 */
package app.answer;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.allevik.theory.ChordProgression;
import app.exercise3.ChordProgressionExercise;
import app.exercise2.Exercise;
import app.exercise2.Question;
import app.share.ShareClickListener;
import app.training.TrainingIdentFragment;
import display.DisplayUtils;

import com.calrilia.allevik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import music.theory.MusicElement;
import music.theory.Note;

public final class SeqAnswerView implements AnswerView {

    private static final String SAVED_STATE_USER_ANSWER = "SAVED_STATE_USER_ANSWER";

    public TrainingIdentFragment fragment;

    public FrameLayout container;

    public TextView questionText;
    public TextView answerText;
    public TextView correctTitle;

    /**
     * Holds the chords chosen so far in order. saveState stores this list directly and
     * restoreState puts it back.
     */
    public ArrayList<MusicElement> userAnswer;

    public ChordProgressionExercise question;
    public ChordProgression sequence;
    public ArrayList<MusicElement> elements;

    /** The choice buttons */
    public ArrayList<Button> buttons;

    /**
     * resetAnswer sets this to true, and checkAnswer sets it to false once the answer has failed
     * or reached full length.
     */
    public boolean finished;

    public SeqAnswerView(TrainingIdentFragment fragment) {
        this.fragment = fragment;

        userAnswer = new ArrayList<>();
        buttons = new ArrayList<>();
    }

    @Override
    public HashMap<String, Object> saveState() {
        HashMap<String, Object> data = new HashMap<>();
        data.put(SAVED_STATE_USER_ANSWER, userAnswer);
        return data;
    }

    @Override
    public void addAnswerView(FrameLayout container) {
        this.container = container;

        // The inflated layout must contain all fifteen button IDs below; bindQuestion addresses
        // them by position in the buttons list.
        View layout = fragment.getActivity().getLayoutInflater().inflate(R.layout.training_buttons_seq_answer_view, null);

        questionText = layout.findViewById(R.id.topTextView1);
        answerText = layout.findViewById(R.id.topTextView2);
        correctTitle = layout.findViewById(R.id.topTextViewCorrectTitle);

        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton1));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton2));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton3));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton4));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton5));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton6));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton7));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton8));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton9));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton10));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton11));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton12));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton13));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton14));
        buttons.add((Button) layout.findViewById(R.id.buttonsAnswerViewButton15));

        container.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void restoreState(Map data) {
        userAnswer = (ArrayList<MusicElement>) data.get(SAVED_STATE_USER_ANSWER);
        // sendAnswers is false, so a restored answer redraws its text and colours but is not
        // reported to the fragment again.
        checkAnswer(false);
    }

    @Override
    public void showAnswer(Note answer, Exercise currentExercise, List exerciseList, ArrayList elementList, int correct) {
    }

    @Override
    public void markAnswer(app.allevik.theory.Exercise correctExercise, app.allevik.theory.Exercise incorrectExercise) {
    }

    @Override
    public boolean isAnswerable() {
        return true;
    }

    @Override
    public void resetAnswer(Note rootNote, app.allevik.theory.Exercise questionExercise, Exercise answerOptionsExercise) {
        userAnswer.clear();
        questionText.setTextColor(DisplayUtils.isDarkTheme(fragment.getContext()) ? Color.WHITE : Color.BLACK);
        questionText.setText("?");
        answerText.setVisibility(View.GONE);
        correctTitle.setVisibility(View.GONE);
        finished = true;
    }

    public void bindQuestion(ChordProgressionExercise exercise, Question question) {
        this.question = exercise;
        // The first choice of the question is taken as the correct progression that checkAnswer
        // compares against.
        this.sequence = (ChordProgression) question.choices.get(0);

        elements = exercise.getChords();
        int size = elements.size();

        // Every button is hidden first, so buttons left over from a longer earlier question stay
        // hidden.
        for (Button b : buttons) {
            b.setVisibility(View.GONE);
        }

        // Requires no more chords than the fifteen buttons.
        for (int i = 0; i < size; i++) {
            Button button = buttons.get(i);
            button.setVisibility(View.VISIBLE);
            MusicElement element = elements.get(i);
            button.setText(element.getName(false));
            button.setContentDescription(element.getName(true));
            button.setOnClickListener(new ShareClickListener(i, 1, this));
        }

        // Pads the last group of three with invisible buttons, which keep their space unlike GONE.
        // For example, 7 chords give mod 1 and hide positions 7 and 8; 8 chords give mod 2 and
        // hide position 8.
        int mod = size % 3;
        if (mod == 1) {
            int offset = size - mod;
            buttons.get(offset + 1).setVisibility(View.INVISIBLE);
            buttons.get(offset + 2).setVisibility(View.INVISIBLE);

        } else if (mod == 2) {
            int offset = size - mod;
            buttons.get(offset + 2).setVisibility(View.INVISIBLE);
        }
    }

    public void checkAnswer(boolean sendAnswers) {
        // Only the chords entered so far are checked, so a correct prefix falls through to the
        // length check below. For example, with the progression C, F, G, C, the input C, G fails
        // at position 1.
        for (int i = 0; i < userAnswer.size(); i++) {
            if (!userAnswer.get(i).equals(sequence.chordsInRootPos.get(i))) {
                updateAnswerText(false);

                questionText.setTextColor(Color.RED);
                String text = "";
                for (MusicElement el : (ArrayList<MusicElement>) sequence.chordsInRootPos) {
                    text += el.getName(false) + " - ";
                }
                // Drops the trailing " - " left by the loop, so the correct progression reads like
                // "C - F - G - C".
                text = text.substring(0, text.length() - 3);

                answerText.setText(text);
                answerText.setVisibility(View.VISIBLE);
                correctTitle.setVisibility(View.VISIBLE);

                if (sendAnswers) {
                    fragment.submitAnswers(0, new ArrayList<>(), false);
                }
                finished = false;
                return;
            }
        }

        // A full-length input that got past the loop above matched at every position, so it is
        // reported as correct.
        if (userAnswer.size() == question.progressionLength) {
            updateAnswerText(false);
            if (sendAnswers) {
                fragment.submitAnswers(0, new ArrayList<>(), true);
            }
            finished = false;

        } else {
            updateAnswerText(true);
        }
    }

    public void updateAnswerText(boolean questionMark) {
        String text = "";
        for (MusicElement el : userAnswer) {
            text += el.getName(false) + " - ";
        }

        // With a question mark the trailing separator stays, giving text like "C - F - ?". Without
        // one, the last three characters are cut, which needs at least one chord in userAnswer.
        if (questionMark) {
            text = text + "?";
        } else {
            text = text.substring(0, text.length() - 3);
        }
        questionText.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The buttons list is created in the constructor, so this applies to whichever buttons
        // addAnswerView has added.
        if (buttons != null) {
            for (Button b : buttons) {
                b.setEnabled(enabled);
            }
        }
    }
}
