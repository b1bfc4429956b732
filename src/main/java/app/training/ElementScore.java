/*
 * Counts correct and incorrect answers for one Exercise; toString calls element.toCode(), so
 * element must be set first.
 */
package app.training;

import java.io.Serializable;

import app.allevik.theory.Exercise;

public final class ElementScore implements Serializable {
    public Exercise element;
    public int correct;
    public int incorrect;

    @Override
    public final String toString() {
        return "musicElement:" + element.toCode() + " correct:" + correct + " incorrect:" + incorrect;
    }
}
