/*
 * Holds one named count of correct and incorrect answers, with derived total and accuracy.
 */
package app.statistics;

import java.io.Serializable;

public final class AnswerTally implements Serializable {
    public String name;
    public int correct;
    public int incorrect;

    /**
     * Float ratio of correct to total, e.g. 3 and 1 give 0.75; with both counts zero the float
     * division yields NaN.
     */
    public final float accuracy() {
        return (float) this.correct / (this.correct + this.incorrect);
    }

    public final int total() {
        return this.correct + this.incorrect;
    }

    @Override
    public final String toString() {
        return "name:" + this.name + " correct:" + this.correct + " incorrect:" + this.incorrect;
    }
}
