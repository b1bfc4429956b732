/*
 * Pairs a playable interval with the ratio at which it starts. Two placements are equal only when
 * both the interval and the start match.
 */
package music.theory;

import app.ui.Ratio;

import java.io.Serializable;

public final class PlacedInterval implements Serializable {
    public final Playable interval;
    public final Ratio position;

    public PlacedInterval(Playable interval, Ratio position) {
        this.interval = interval;
        this.position = position;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof PlacedInterval)) return false;

        PlacedInterval que = (PlacedInterval) o;

        if (!que.interval.equals(interval)) return false;
        if (!que.position.equals(position)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // The interval hash is reduced modulo 1000 and the position hash modulo 10000 before
        // adding, the same scheme IntervalStack uses for its own hash.
        return Integer.valueOf(interval.hashCode() % 1000 + position.hashCode() % 10000).hashCode();
    }

    @Override
    public final String toString() {
        return interval.toString() + " at " + position;
    }
}
