/*
 * WeakReference subclass with no added behaviour; the referent can still be reclaimed once nothing
 * else holds it strongly.
 */
package app.state;

import java.lang.ref.WeakReference;

public final class WeakHolder extends WeakReference {
  public WeakHolder(Object referent) {
    super(referent);
  }
}
