/*
 * Holds one shared CachedSource, built from a y0_2 given 12.
 */
package app.context2;

import androidx.lifecycle.y0_2;

import runtime.CachedSource;

public abstract class SharedCacheHolder {

    public static final CachedSource sharedCache =
            new CachedSource(new y0_2(12));
}
