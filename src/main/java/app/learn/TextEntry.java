/*
 * Lesson content item that holds one string resource ID for text.
 */
package app.learn;

import app.proxy.ContextUtils;

public final class TextEntry extends ContextUtils {
    /**
     * String resource id
     */
    public final int textRes;

    public TextEntry(int textRes) {
        this.textRes = textRes;
    }
}
