package app.learn;

import app.proxy.ContextUtils;

/**
 * Render just one image
 */
public final class DrawableEntry extends ContextUtils {

    /** Drawable resource (e.g. image) to render */
    public final int drawableRes;

    /**
     * drawableRes is an R.drawable ID, such as R.drawable.intervals_types_en.
     */
    public DrawableEntry(int drawableRes) {
        this.drawableRes = drawableRes;
    }
}
