/*
 * Holds one shared CachedSource, built from a y0_2 given 13.
 */
package app.context2;

import androidx.lifecycle.y0_2;

import runtime.CachedSource;

public abstract class DataCacheHolder {

    public static final CachedSource dataCache =
            new CachedSource(new y0_2(13));
}
