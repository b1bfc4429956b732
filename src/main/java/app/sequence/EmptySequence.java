/*
 * Provides one shared, empty sequence whose iteration yields nothing.
 */
package app.sequence;

import app.collections.EmptyIterator;

import java.util.Iterator;

public final class EmptySequence implements IndexedView, Enumerable {
    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override
    public final IndexedView atIndex(int i) {
        // Any index, even a negative one, returns the same empty instance instead of throwing.
        return INSTANCE;
    }

    @Override
    public final Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
