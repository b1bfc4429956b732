/*
 * Holds session state: a volatile ready flag, a BoundedCache built with 12, insertion-ordered
 * entries and keys, and a close helper.
 */
package app.core;

import app.cache.BoundedCache;
import app.common.DrawableMap;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class SessionState {
    public volatile boolean ready;
    public final BoundedCache cache = new BoundedCache(12);
    public final LinkedHashMap entries = new LinkedHashMap();
    public final LinkedHashSet keys = new LinkedHashSet();

    /**
     * Skips null; a close failure is rethrown inside a RuntimeException, not swallowed.
     */
    public static void closeQuietly(AutoCloseable autoCloseable) {
        if (autoCloseable != null) {
            try {
                autoCloseable.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
