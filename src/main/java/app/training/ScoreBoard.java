/*
 * Keeps one ElementScore per distinct Exercise, matched with equals(), and counts each recorded
 * answer on it; the list keeps the order in which each element first appeared.
 */
package app.training;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import app.allevik.theory.Exercise;

public final class ScoreBoard implements Serializable {

    public final ArrayList results = new ArrayList();

    public ScoreBoard() {
    }

    /**
     * Linear search; an element not seen before gets a new entry at the end before its count is
     * raised.
     */
    public final void record(Exercise element, boolean correct) {
        ElementScore ms = null;
        Iterator iterator = results.iterator();
        while (iterator.hasNext()) {
            ElementScore elementScore = (ElementScore)iterator.next();
            if (elementScore.element.equals(element)) {
                ms = elementScore;
                break;
            }
        }
        if (ms == null) {
            ms = new ElementScore();
            ms.element = element;
            results.add(ms);
        }
        if (correct) {
            ms.correct++;
        } else {
            ms.incorrect++;
        }
    }

    @Override
    public final String toString() {
        String s = "";
        Iterator iterator = results.iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            ElementScore elementScore = (ElementScore)iterator.next();
            s = s + elementScore + ", ";
        } while (true);
        // Drops the trailing ", "; with no entries the string stays empty, and two entries give
        // "a, b".
        if (s.length() > 0) {
            s = s.substring(0, s.length() - 2);
        }
        return s;
    }
}
