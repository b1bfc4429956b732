/*
 * Platform scroll friction, read once when the class initializes.
 */
package fling;

import android.view.ViewConfiguration;

public abstract class ScrollFriction {
    public static final float SCROLL_FRICTION = ViewConfiguration.getScrollFriction();
}
