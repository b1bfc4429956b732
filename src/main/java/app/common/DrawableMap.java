package app.common;

import java.util.HashMap;

/**
 * Fills resource tables one entry at a time.
 */
public final class DrawableMap {

    /**
     * Puts resId under key and returns next, the key of the following entry.
     */
    public static int putResource(int resId, HashMap map, Object key, int next) {
        map.put(key, resId);
        return next;
    }
}
