/*
 * Holds a default of 0. Initializing this class reads the shared interpolator instances, which
 * initializes their classes first.
 */
package fling;

import app.interpolate.Interpolator;
import app.interpolate.InterpolatorHolder;
import app.interpolate.Interpolators;

public abstract class FlingConstants {
    public static final int DEFAULT_VALUE = 0;

    static {
        Interpolator flingInterpolator = InterpolatorHolder.INTERPOLATOR;
        Object viscousFluidInterpolator = Interpolators.INSTANCE;
        Object viscousFluidInterpolator1 = Interpolators.INSTANCE;
    }
}
