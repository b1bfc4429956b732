/*
 * Computes the geometry of one octave of seven white and five black keys and paints it onto a
 * Canvas. layout must run first with the view size: it fills keyUnit, the white key edges and the
 * black key bounds that draw and boundaryX read. draw paints that geometry shifted by any
 * horizontal offset, with black keys drawn either as rounded paths or as a stretched bitmap,
 * depending on useBitmapKeys.
 */
package piano

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect

internal class PianoKeyLayout(context: Context, private val useBitmapKeys: Boolean) {

    private val blackKeyBitmap: Bitmap

    /**
     * Width of one white key in pixels; it stays 0 until layout runs.
     */
    @JvmField
    var keyUnit: Float = 0.toFloat()
    private val whiteKeyStarts = IntArray(8)
    private var keyTop: Int = 0
    @JvmField
    var keyBottom: Int = 0
    private var whiteKeyRadius: Int = 0
    private var blackKeyRadius: Int = 0
    private var blackKeyWidth: Int = 0
    private var blackKeyOffset: Int = 0
    @JvmField
    val blackKeyBounds = IntArray(10)
    private var height: Int = 0
    private var width: Int = 0

    /**
     * White key edges that carry a black key; edge 3 has none, which splits the black keys into a
     * group of two and a group of three.
     */
    private val blackKeyIndices = intArrayOf(1, 2, 4, 5, 6)
    private val backgroundPaint = Paint()
    private val whiteKeyPaint = Paint()
    private val blackKeyPaint = Paint()
    private val bitmapPaint = Paint()

    init {
        backgroundPaint.style = Paint.Style.FILL_AND_STROKE
        backgroundPaint.color = Color.parseColor("#4a4545")
        whiteKeyPaint.style = Paint.Style.FILL_AND_STROKE
        whiteKeyPaint.color = Color.parseColor("#fefefe")
        blackKeyPaint.style = Paint.Style.FILL_AND_STROKE
        blackKeyPaint.color = Color.parseColor("#161613")
        // shared black key bitmap, loaded once
        blackKeyBitmap = BlackKeyBitmapCache.getBlackKeyBitmap(context)
    }

    fun layout(height: Int, width: Int) {
        this.height = height
        this.width = width
        // Example: width 700 gives keyUnit 100, edges 0,100,...,700, keyTop 5, whiteKeyRadius 10,
        // blackKeyRadius 7, blackKeyWidth 65 and blackKeyOffset 10.
        keyUnit = width / 7f
        for (i in 0..7) {
            whiteKeyStarts[i] = Math.round(i * keyUnit)
        }
        keyTop = Math.round(keyUnit * 0.05f)
        whiteKeyRadius = Math.round(keyUnit * 0.1f)
        blackKeyRadius = Math.round(keyUnit * 0.07f)
        blackKeyWidth = Math.round(keyUnit * 0.65f)
        blackKeyOffset = Math.round(keyUnit * 0.1f)
        // Black keys end at 60 percent of the height, while white keys run to height minus keyTop.
        keyBottom = Math.round(this.height * 0.6f)
        for (i in blackKeyIndices.indices) {
            val keyIndex = blackKeyIndices[i]
            // Each black key is centred on its edge, 64 wide when blackKeyWidth is 65 because of
            // integer halving; edges 1 and 4 then move left and 2 and 6 right by blackKeyOffset,
            // while 5 stays centred. With the numbers above, edge 1 gives 58 to 122.
            var left = whiteKeyStarts[keyIndex] - blackKeyWidth / 2
            var right = whiteKeyStarts[keyIndex] + blackKeyWidth / 2
            when (keyIndex) {
                1 -> {
                    left -= blackKeyOffset
                    right -= blackKeyOffset
                }
                2 -> {
                    left += blackKeyOffset
                    right += blackKeyOffset
                }
                4 -> {
                    left -= blackKeyOffset
                    right -= blackKeyOffset
                }
                6 -> {
                    left += blackKeyOffset
                    right += blackKeyOffset
                }
            }
            blackKeyBounds[i * 2] = left
            blackKeyBounds[i * 2 + 1] = right
        }
    }

    fun draw(canvas: Canvas, offset: Int) {
        with(canvas) {
            // White keys are inset by keyTop on every side, so this fill shows as the gaps between
            // them.
            drawRect(0f + offset, 0f, (width + offset).toFloat(), height.toFloat(), backgroundPaint)
            for (i in 0..6) {
                drawPath(
                        roundedKeyPath(
                                whiteKeyStarts[i] + offset + keyTop,
                                keyTop,
                                whiteKeyStarts[i + 1] + offset - keyTop,
                                height - keyTop,
                                whiteKeyRadius,
                                whiteKeyRadius),
                        whiteKeyPaint)
            }
            // Drawn after the white keys so they paint over them.
            for (i in blackKeyIndices.indices) {
                val keyIndex = blackKeyIndices[i]
                val left = blackKeyBounds[i * 2] + offset
                val right = blackKeyBounds[i * 2 + 1] + offset
                if (!useBitmapKeys) {
                    drawPath(roundedKeyPath(left, keyTop, right, keyBottom, blackKeyRadius, blackKeyRadius), blackKeyPaint)
                } else {
                    drawBitmap(blackKeyBitmap, Rect(0, 0, blackKeyBitmap.width, blackKeyBitmap.height), Rect(left, keyTop, right, keyBottom), bitmapPaint)
                }
            }
        }
    }

    /**
     * Right edge of white key i, the same value as whiteKeyStarts[i + 1].
     */
    fun boundaryX(i: Int): Int {
        return Math.round((i + 1) * keyUnit)
    }

    companion object {

        /**
         * Outline with square top corners and rounded bottom corners: from top right it runs left,
         * down the left side to radiusY above bottom, curves into the bottom edge, crosses it,
         * curves up and closes.
         */
        private fun roundedKeyPath(left: Int, top: Int, right: Int, bottom: Int, radiusX: Int, radiusY: Int): Path {
            val btop = top.toFloat()
            val bright = right.toFloat()
            val bradiusX = radiusX.toFloat()
            val bradiusY = radiusY.toFloat()
            val path = Path()
            val bwidth = bright - left
            path.moveTo(bright, btop)
            path.rLineTo(-bwidth, 0f)
            val bheight = bottom - btop - bradiusY
            path.rLineTo(0f, bheight)
            path.rQuadTo(0f, bradiusY, bradiusX, bradiusY)
            path.rLineTo(bwidth - 2 * bradiusX, 0f)
            path.rQuadTo(bradiusX, 0f, bradiusX, -bradiusY)
            path.rLineTo(0f, -bheight)
            path.close()
            return path
        }
    }
}
