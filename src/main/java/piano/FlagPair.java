package piano;

/**
 * Immutable pair of two boolean flags.
 */
public final class FlagPair {
    public final boolean first;
    public final boolean second;

    /**
     * Stores the flags in argument order; any combination of the two values is accepted.
     */
    public FlagPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
