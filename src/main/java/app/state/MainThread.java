package app.state;

import android.os.Looper;

/**
 * Reads the Android main looper's thread id once at class load and falls back to -1 when the
 * lookup throws.
 */
public abstract class MainThread {
  public static final long MAIN_THREAD_ID;

  static {
    long id = -1L;
    try {
      id = Looper.getMainLooper().getThread().getId();
    } catch (Exception e) {
      // preserve fallback id = -1L
    }
    MAIN_THREAD_ID = id;
  }
}
