package com.calrilia.allevik.exerciseactivity.pianoview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.calrilia.allevik.R
import androidx.core.content.ContextCompat
import piano.PianoKeyLayout

/**
 * A small piano view that acts as a master to control the start position of [PianoView]
 */
class SmallScrollPianoView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * scrollPos and the view region are in this view's pixels; PianoView gets positions as 0.0-1.0
     * ratios of the width.
     */
    private val paint: Paint
    private val keyDrawer: PianoKeyLayout
    private val rect: Rect // a reusable rect for drawing the hidden regions
    @JvmField
    var keyCount: Int = 0
    private var keyWidth: Int = 0

    /**
     * To know the range of how much the normal piano view
     * is displaying from its whole area, so that we can
     * calculate the size and position of the rect representing
     * the area / part displayed
     */
    var viewRegionWidthRatio: Float = 0.toFloat() // e.g. 0.3
    private var scrollPos: Int = 0 // position in pixels

    // touch with mouse / Android finger
    private var dragging: Boolean = false
    private var lastTouchX: Int = 0

    private var pianoView: PianoView? = null


    init {
        // overlay for the parts of the piano outside the view region
        this.paint = Paint()
        this.paint.color = ContextCompat.getColor(context!!, R.color.small_piano_invisible_region)
        // 200 of 255 is about 78% opaque, so the keys stay faintly visible under the overlay.
        this.paint.alpha = 200 // 0-255 0 for transparent, 255 for opaque

        this.rect = Rect()

        // a helper for drawing the keys
        this.keyDrawer = PianoKeyLayout(getContext(), false)
    }

    /**
     * For example, ratio 0.3 on a 600px wide view gives 180px.
     */
    private val viewRegionWidth: Int
        get() {
        val widthInPixels = this.viewRegionWidthRatio * width
        return Math.round(widthInPixels)
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn until onSizeChanged has computed a key width.
        if (this.keyWidth <= 0) {
            return
        }

        // draw the keys
        for (i in 0..<this.keyCount) {
            this.keyDrawer.draw(canvas, i * this.keyWidth)
        }

        // draw the hidden regions left and right of the view region
        val viewRegionWidth = viewRegionWidth
        // For example, with scrollPos 100 and a 180px region, the right overlay runs from 280 to
        // the view width.
        val rectEndPosX = this.scrollPos + viewRegionWidth

        // left hidden region
        this.rect[0, 0, this.scrollPos] = this.height
        canvas.drawRect(this.rect, this.paint)

        // right hidden region
        this.rect[rectEndPosX, 0, this.width] = this.height
        canvas.drawRect(this.rect, this.paint)
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldw: Int, oldh: Int) {
        if (newWidth > 0 && newHeight > 0) {
            // the width of the view represents the whole piano, so every key
            // gets an equal share of it
            this.keyWidth = newWidth / this.keyCount
            if (this.keyWidth > 0 && newHeight > 0) {
                this.keyDrawer.layout(newHeight, this.keyWidth)
                invalidate()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return true
        }

        val viewRegionWidth = this.viewRegionWidth
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val touchX = event.x.toInt()
                // A drag starts only strictly inside the view region; touches elsewhere do
                // nothing.
                if (touchX > this.scrollPos && touchX < this.scrollPos + viewRegionWidth) {
                    this.dragging = true
                    this.lastTouchX = touchX
                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (this.dragging) {
                    // the user drags the view region
                    val touchX = event.x.toInt()
                    val dragDiff = touchX - this.lastTouchX
                    this.lastTouchX = touchX
                    // change the position to the corresponding amount of dragging diff, unless we reach too much
                    var newScrollPosX = this.scrollPos + dragDiff
                    // Keeps the region inside the view. For example, width 600 with a 180px region
                    // limits scrollPos to 0..420.
                    if (newScrollPosX < 0) {
                        newScrollPosX = 0
                    } else if (newScrollPosX > this.width - viewRegionWidth) {
                        newScrollPosX = this.width - viewRegionWidth
                    }

                    if (this.scrollPos != newScrollPosX) {
                        this.scrollPos = newScrollPosX

                        // For example, 420 / 600 gives 0.7.
                        this.pianoView?.setNewScrollPosRatio(newScrollPosX.toFloat() / this.width) // ratio in the 0.0 - 1.0 range

                        invalidate()
                        return true
                    }
                }
            }

            MotionEvent.ACTION_UP -> this.dragging = false
        }

        // Events are always consumed, so the following MOVE and UP events keep arriving here.
        return true
    }

    fun setPianoView(pianoView: PianoView) {
        this.pianoView = pianoView

        // Three keys give the layout editor something to draw.
        if (this.isInEditMode()) {
            // than we can visualize it during editing in android studio
            this.keyCount = 3
        } else {
            // we will remember the key count, so that we can calculate the key width in onSizeChanged()
            this.keyCount = pianoView.keyCount
        }
    }

    /**
     * Sets the position of the view region. This means, in the small piano area
     * the hidden regions show which part of the
     * whole space is actually currently visible
     * @param viewRegionPosRatio (0.0 to 1.0)
     */
    fun setViewRegionPosRatio(viewRegionPosRatio: Float) {
        // The inverse of the ratio sent to PianoView, so 0.7 on 600px gives 420. It is not
        // clamped, so callers must pass 0.0-1.0.
        this.scrollPos = Math.round(viewRegionPosRatio * this.width)
        invalidate()
    }
}
