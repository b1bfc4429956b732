/*
 * A text span that switches the paint between filled and stroked glyphs to match a Compose
 * DrawStyle each time the text is drawn; a null paint is left alone.
 */
package app.compose.brush

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke

class DrawStyleSpan(val style: DrawStyle) : CharacterStyle(), UpdateAppearance {
	override fun updateDrawState(textPaint: TextPaint?) {
		if (textPaint == null) return
		when(style) {
			Fill -> {
				textPaint.style = Paint.Style.FILL
			}
			is Stroke -> {
				// Stroke gets fixed settings (hairline width 0, miter limit 4, miter joins, butt
				// caps, no path effect) instead of values from the Stroke.
				textPaint.style = Paint.Style.STROKE
				textPaint.strokeWidth = 0f
				textPaint.strokeMiter = 4f
				textPaint.strokeJoin = Paint.Join.MITER
				textPaint.strokeCap = Paint.Cap.BUTT
				textPaint.pathEffect = null
			}
		}
	}

}
