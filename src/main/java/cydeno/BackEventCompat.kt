/*
 * Holds the values of one back gesture. The second constructor copies them from the platform
 * BackEvent, which exists only from API 34. frameTimeMillis is read by reflection on API 36 and
 * later and is 0 otherwise.
 */
package cydeno

import android.os.Build
import android.window.BackEvent

class BackEventCompat(
    public val touchX: Float,
    public val touchY: Float,
    public val progress: Float,
    public val swipeEdge: Int,
    public val frameTimeMillis: Long
) {

    /**
     * This is not a data class, so equals stays identity-based and only toString lists the fields.
     */
    override fun toString(): String {
        return "BackEventCompat(touchX=${touchX}, touchY=${touchY}, progress=${progress}, swipeEdge=${swipeEdge}, frameTimeMillis=${frameTimeMillis})"
    }

    constructor(backEvent: BackEvent) : this(
        touchX = backEvent.touchX,
        touchY = backEvent.touchY,
        progress = backEvent.progress,
        swipeEdge = backEvent.swipeEdge,
        frameTimeMillis =
            when {
                // getMethod throws NoSuchMethodException if the getter is absent, and the boxed
                // result is unboxed by the cast.
                Build.VERSION.SDK_INT >= 36 -> BackEvent::class.java.getMethod("getFrameTimeMillis").invoke(backEvent) as Long
                else -> 0L
            },
    )
}
