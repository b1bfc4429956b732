package fling;

/**
 * Constant values used for the deceleration phase of flinging.
 */
public abstract class FlingDeceleration {
    /**
     * Rate at which the application of friction should occur during a fling
     * of inertial scrolling.
     */
    public static final float DECELERATION_RATE = (float) (Math.log(0.78d) / Math.log(0.9d));
}
