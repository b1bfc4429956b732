/*
 * Immutable pair of ints compared by value, so pairs with equal first and second are equal and can
 * key hash-based collections.
 */
package music.theory;

import java.io.Serializable;

public final class IntPair implements Serializable {
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof IntPair)) return false;

        IntPair que = (IntPair) o;

        if (this.first != que.first) return false;
        if (this.second != que.second) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Sums both fields, so (1, 2) and (2, 1) both hash to 3; equals still tells them apart.
        return Integer.valueOf(first + second).hashCode();
    }
}
