/*
 * Checks SortComparator's order over four interval exercises that share one row layout and differ
 * only in id and the custom flag: 1 and 3 are regular, 2 and 4 custom. Each test sorts a fresh
 * list with a sort type, a per-exercise value map (scores, dates or empty) and a direction, then
 * compares the whole order.
 */
package app.exercise4;

import static org.junit.Assert.assertEquals;

import com.calrilia.allevik.dao.DBExercise;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import allevik.data.ExerciseFactory;
import app.exercise2.Exercise;
import app.exercise2.ExerciseType;
import app.exercise3.IntervalExercise;

/** The exercise list's sort rules (SortComparator): custom exercises first on ties, in either order. */
public class ExerciseSortTest {

    private final Exercise a = exercise(1, 0), b = exercise(2, 1), c = exercise(3, 0), d = exercise(4, 1);

    @Test
    public void defaultOrderPutsCustomFirstThenIds() {
        // Custom exercises come ahead in both directions, and only the id order flips.
        assertEquals(Arrays.asList(b, d, a, c), sorted(1, new HashMap<>(), true));
        assertEquals(Arrays.asList(d, b, c, a), sorted(1, new HashMap<>(), false));
    }

    @Test
    public void unplayedExercisesCountBelowEveryScore() {
        HashMap<Exercise, Integer> scores = new HashMap<>();
        scores.put(a, 0);
        scores.put(b, 80);
        scores.put(c, 80);
        // b and c tie at 80, and b, the custom one, stays ahead in both directions. d has no score
        // and sorts below a's 0.
        assertEquals(Arrays.asList(b, c, a, d), sorted(3, scores, false));
        assertEquals(Arrays.asList(d, a, b, c), sorted(3, scores, true));
    }

    @Test
    public void undatedExercisesCountAsOldest() {
        HashMap<Exercise, Date> dates = new HashMap<>();
        dates.put(a, new Date(2000));
        dates.put(c, new Date(1000));
        // The undated b and d come first, both custom, with ids ascending.
        assertEquals(Arrays.asList(b, d, c, a), sorted(2, dates, true));
    }

    private List<Exercise> sorted(int sortType, HashMap<?, ?> values, boolean ascending) {
        List<Exercise> list = new ArrayList<>(Arrays.asList(a, b, c, d));
        list.sort(new SortComparator(sortType, values, null, ascending));
        return list;
    }

    private static Exercise exercise(long id, int custom) {
        DBExercise row = ExerciseFactory.createExercise(null, ExerciseType.INTERVALS, "1;0;1,2", 1, null);
        row.setId(id);
        row.setCustom(custom);
        return new IntervalExercise(row);
    }
}
