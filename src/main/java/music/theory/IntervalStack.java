/*
 * Stacks playable intervals one after another from a root pair. Each added interval is stored with
 * a position equal to the sum of the fractions of all intervals added before it, so positions grow
 * in insertion order. Equality and hashing combine the root with the list of placed intervals.
 */
package music.theory;

import app.ui.Ratio;
import app.proxy.ContextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public final class IntervalStack implements Serializable {
    public final IntPair root;
    public final ArrayList<PlacedInterval> intervals = new ArrayList<>();

    public IntervalStack(IntPair root) {
        this.root = root;
    }

    public final void addInterval(Playable interval) {
        // The position is computed before the add, so the first interval sits at Ratio.ZERO and
        // the second at the first one's fraction.
        this.intervals.add(new PlacedInterval(interval, total()));
    }

    public final Ratio total() {
        // Starting from Ratio.ZERO makes an empty stack total zero, which is the position the next
        // added interval gets.
        Ratio total = Ratio.ZERO;

        for (PlacedInterval interval : intervals) {
            total = total.add(interval.interval.toFraction(), true);
        }

        return total;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof IntervalStack)) return false;

        IntervalStack que = (IntervalStack) o;

        if (!this.root.equals(que.root)) return false;

        if (!ContextUtils.listsEqual(this.intervals, que.intervals)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        int intervals = 0;

        for (PlacedInterval interval : this.intervals) {
            // Each placed interval's hash is reduced modulo 1000, and the root's hash modulo
            // 10000, before they are summed.
            intervals += interval.hashCode() % 1000;
        }

        return Integer.valueOf(root.hashCode() % 10000 + intervals).hashCode();
    }

    @Override
    public final String toString() {
        return root.toString() + ": " + intervals;
    }
}
