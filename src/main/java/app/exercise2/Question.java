/*
 * Holds one question: the candidate choices, one of them picked at random when the question is
 * built, plus answerNote, which Exercise.createQuestion sets, and an answer field.
 */
package app.exercise2;

import com.calrilia.allevik.AlleVikApplication;

import java.io.Serializable;
import java.util.List;

import music.theory.Note;

public final class Question implements Serializable {

    public Exercise exercise;
    public Note answerNote;
    public final List choices;
    public app.allevik.theory.Exercise answer;
    public final int randomIndex;

    public Question(Exercise exercise, List choices) {
        this.exercise = exercise;
        this.choices = choices;
        // choices must be non-empty, since nextInt(0) throws IllegalArgumentException. The index
        // is fixed here, so getChoice returns the same element on each call while choices is
        // unchanged.
        this.randomIndex = AlleVikApplication.random.nextInt(choices.size());
    }

    public final app.allevik.theory.Exercise getChoice() {
        return (app.allevik.theory.Exercise) this.choices.get(this.randomIndex);
    }
}
