/*
 * Custom view that draws a horizontal bar, filling the left part in progressPaint by the fraction
 * progress and the rest in backgroundPaint.
 */
package com.calrilia.allevik.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.graphics.toColorInt

class MyProgressBarView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    val progressPaint: Paint = Paint().apply {
        color = "#1DF700".toColorInt()
        style = Paint.Style.FILL
    }

    val backgroundPaint: Paint = Paint().apply {
        color = "#D6D6D6".toColorInt()
        style = Paint.Style.FILL
    }
    /**
     * A fraction of the width. It is a plain field, so the caller must invalidate() to redraw
     * after changing it.
     */
    var progress: Float = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Get width and height of the view
        val width = measuredWidth.toFloat()
        val height = measuredHeight.toFloat()

        // Draw progress
        val progressWidth = progress * measuredWidth
        // At zero no fill is drawn, and the background rectangle starts at 0 and covers the whole
        // view.
        if (progress > 0f)
            canvas.drawRect(0f, 0f, progressWidth, height, progressPaint)

        // Draw background
        canvas.drawRect(progressWidth, 0f, width, height, backgroundPaint)
    }
}
