/*
 * Backs two callbacks chosen by kind: kind 0 shows the string in first at the index held by
 * noteRange, and kind 1 resolves a typeface for a span style and attaches it to a Spannable
 * between start and end.
 */
package app.ui

import android.graphics.Typeface
import android.text.Spannable
import android.text.Spanned
import androidx.lifecycle.w0_2
import c0.o0_2
import f2.z_2
import i2.k
import k0.d2_2
import n0.a1_2
import n0.k2_2
import n0.r_2

class TextStyleLambda(val kind: Int, val first: Any, val second: Any) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val items = first as List<*>
                val noteRange: k2_2 = second as a1_2
                val rowScope = p1 as o0_2
                val composer = p2 as r_2
                val changed = p3 as Int
                if (composer.N(changed and 0b1, (changed and 0b1010001) != 0b10000)) {
                    d2_2.b(
                        items[(noteRange.value as Number).toInt()] as String,
                        null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 131070
                    )
                } else {
                    composer.Q()
                }
            }

            else -> {
                val text = first as Spannable
                val font = second as m2.c_2
                val spanStyle = p1 as z_2
                val start = p2 as Int
                val end = p3 as Int
                val fontFamily = spanStyle.f
                // A missing weight, style or synthesis falls back to k.c, 0 or 65535 before the
                // lookup through intrinsics.e.
                val fontWeight = spanStyle.c ?: k.c
                val fontStyle = spanStyle.d?.a ?: 0
                val fontSynthesis = spanStyle.e?.a ?: 65535
                val intrinsics = font.a
                val result = (intrinsics.e as i2.e_2).b(fontFamily, fontWeight, fontStyle, fontSynthesis)
                val typeface: Typeface
                if (result !is i2.r_2) {
                    // Results that may still change are chained onto the previous holder
                    val previous = intrinsics.o
                    val holder = w0_2(result, previous)
                    intrinsics.o = holder
                    typeface = holder.c as Typeface
                } else {
                    // An i2.r_2 result supplies its typeface directly from its a field.
                    typeface = result.a as Typeface
                }
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at start or end outside the
                // span.
                text.setSpan(
                    h2.b_2(typeface, 1),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return Unit
    }
}
