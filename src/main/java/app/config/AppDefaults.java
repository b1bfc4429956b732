/*
 * Exposes one shared BoundedCache, created once when the class loads, as a static constant for use
 * anywhere.
 */
package app.config;

import app.cache.BoundedCache;

public abstract class AppDefaults {
  public static final BoundedCache DEFAULTS = new BoundedCache(18);
}
