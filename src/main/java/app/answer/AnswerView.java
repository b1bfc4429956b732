package app.answer;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.allevik.theory.Exercise;


import music.theory.Note;

/** A component to display and collect a user's answer to the exercise question. */

public interface AnswerView {
    /** Saves the internal state of this answer. */
    HashMap saveState();

    /** Update the UI for the specific exercise type. */
    void showAnswer(Note chosenNote, app.exercise2.Exercise userAnswer, List answerList,
                    ArrayList answerButtons, int index);

    /** Adds the specific AnswerView to the training UI. */
    void addAnswerView(FrameLayout parentLayout);

    /** Restores the internal state of this answer. */
    void restoreState(Map state);

    /** Marks the correct and selected answers in view. */
    void markAnswer(Exercise userAnswer, Exercise choice);

    /** Whether the user can enter an answer to this exercise. */
    boolean isAnswerable();

    /** Resets this question, so that the user can enter an answer. */
    void resetAnswer (Note chosenNote, Exercise questionChoice, app.exercise2.Exercise question);

    /** Sets whether the userInput is enabled or not.
     *
     * @param isEnabled {@code true} if the user can input an answer.
     */
    void setEnabled(boolean isEnabled);
}
