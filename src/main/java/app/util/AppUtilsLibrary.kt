// Library-internal code that was merged into AppUtils.kt. It left that file so that the file compiles, and it
// stays out of the build (build-excludes.txt). The parts stand here as they were, one after another.
import android.os.LocaleList
import android.text.Spannable
import android.text.Spanned
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.method.PasswordTransformationMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.LocaleSpan
import android.text.style.RelativeSizeSpan
import android.view.ActionMode

import androidx.appcompat.widget.f1_2
import androidx.appcompat.widget.m1_2
import androidx.core.view.d1
import androidx.core.view.g_2
import androidx.core.view.q2_2
import androidx.core.view.r2_2
import androidx.core.view.s2_2
import androidx.core.view.u0_2

import strings.StringUtils

import app.layout.l0_2

import app.density.c_2
import app.density.n_2
import app.density.o_2

import u.i0_2
import u.j0_2
import u.p0_2

import u5.j_2

import piano.d_2

import x0.f_2

import x8.e_2

        @JvmStatic
        fun removeEntry(rhs: i0_2, key: Any?, value: Any?): Boolean {
            val existing: Any? = rhs.g(key)
            when (existing) {
                null -> return false
                is j0_2 -> {
                    val result = existing.k(value)
                    // The key is dropped only when k reported a change and g() holds afterwards.
                    // Otherwise the holder stays under the key.
                    if (result && existing.g()) {
                        rhs.j(key)
                    }
                    return result
                }
                // This branch compares with equals, unlike the identity check in removeAllValues.
                // A match drops the whole key.
                value -> {
                    rhs.j(key)
                    return true
                }
                else -> return false
            }
        }

        @JvmStatic
        fun removeAllValues(rhs: i0_2, value: Any?) {
            val metadata = rhs.a
            val lastIndex = metadata.size - 2
            for (metadataIndex in 0..lastIndex) {
                val slot = metadata[metadataIndex]
                // skip groups in which every slot is empty or deleted
                if ((slot.inv() shl 7 and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                    var mask = slot
                    // Each metadata long covers 8 slots, one byte each. The last group
                    // (metadataIndex == lastIndex) scans only 7 slots: the difference is 0 there,
                    // its inverse is -1, and `ushr 31` gives 1. Every earlier group gets 8.
                    val slotMax = 8 - ((metadataIndex - lastIndex).inv() ushr 31)
                    for (j in 0 until slotMax) {
                        // A slot byte below 128 (high bit clear) marks an occupied slot. `mask shr
                        // 8` moves the next slot's byte into the low 8 bits.
                        if ((mask and 255L) < 128L) {
                            // Slot index is group * 8 + position. For example, group 2, position 3
                            // gives index 19 in b and c.
                            val index = (metadataIndex shl 3) + j
                            val key = rhs.b[index]
                            val o = rhs.c[index]
                            val shouldRemove: Boolean
                            if (o is j0_2) {
                                o.k(value)
                                shouldRemove = o.g()
                            } else {
                                // A plain value is removed only when it is the same instance
                                // (===). For a j0_2 holder, `value` is passed to k, and the key is
                                // dropped when g() then holds.
                                shouldRemove = o === value
                            }
                            if (shouldRemove) {
                                rhs.k(index)
                            }
                        }
                        mask = mask shr 8
                    }
                    // Only the last group has slotMax 7, so this ends the scan after it.
                    if (slotMax != 8) {
                        break
                    }
                }
                if (metadataIndex == lastIndex) {
                    break
                }
            }
        }

        @JvmStatic
        fun toPx(textUnit: Long, fontSize: Float, density: c_2): Float {
            val unit = n_2.b(textUnit)
            val ratio: Float
            // sp unit
            if (o_2.a(unit, 4294967296L)) {
                // When D() is at most 1.05, V converts directly. Otherwise the result is fontSize
                // scaled by the ratio of textUnit's value to the value of u(fontSize).
                if (!(density.D() > 1.05)) {
                    return density.V(textUnit)
                }
                val sp = density.u(fontSize)
                ratio = n_2.c(textUnit) / n_2.c(sp)
            } else {
                // em unit
                if (!o_2.a(unit, 8589934592L)) {
                    // Units that are neither of the two tags handled here give NaN rather than a
                    // size.
                    return Float.NaN
                }
                // For Em, we always use a simple multiplication with fontSize.
                ratio = n_2.c(textUnit)
            }
            return ratio * fontSize
        }


            val keyboardController = j_2(decorView)
            val sdk = Build.VERSION.SDK_INT
            val controller: d_2 =
                if (sdk >= 35) {
                    s2_2(window, keyboardController)
                } else if (sdk >= 30) {
                    r2_2(window, keyboardController)
                } else {
                    q2_2(window, keyboardController)
                }
            controller.T(false)
            controller.S(false)

            val insetsListener = g_2(27)
            d1.a
            u0_2.c(rootView, insetsListener)
        }

        @JvmStatic
        fun applyStatusBarInsets(statusBarBackgroundView: View) {
            val insetsListener = f_2(statusBarBackgroundView)
            d1.a
            u0_2.c(statusBarBackgroundView, insetsListener)
        }

        @JvmStatic
        fun setFirstBaselineTopPadding(view: TextView, padding: Int) {
            m3.f_2.c(padding)
            if (Build.VERSION.SDK_INT >= 28) {
                f1_2.p(view, padding)
                return
            }
            val fontMetrics: Paint.FontMetricsInt = view.paint.fontMetricsInt
            // The font's top (with padding) or ascent is negative, so the top padding becomes
            // padding + offset, which puts the first baseline `padding` below the top. For
            // example, padding 20 and ascent -15 give 5.
            val fontTopOffset = if (view.includeFontPadding) fontMetrics.top else fontMetrics.ascent
            val paddingOffset = Math.abs(fontTopOffset)
            // When padding does not exceed the font offset, the top padding is left as it is.
            if (padding > paddingOffset) {
                view.setPadding(
                    view.paddingLeft,
                    padding + fontTopOffset,
                    view.paddingRight,
                    view.paddingBottom
                )

        fun setTextSizeSpan(text: Spannable, textUnit: Long, density: c_2, start: Int, end: Int) {
            // sp becomes an absolute pixel span (dip = false), and em becomes a relative
            // multiplier. Any other unit leaves the text unspanned.
            val units = n_2.b(textUnit)
            if (o_2.a(units, 4294967296L)) {
                text.setSpan(
                    AbsoluteSizeSpan(t8.a_2.d0(density.V(textUnit)), false), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                return
            }
            if (o_2.a(units, 8589934592L)) {
                text.setSpan(
                    RelativeSizeSpan(n_2.c(textUnit)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

        @JvmStatic
        fun setLastBaselineBottomPadding(view: TextView, padding: Int) {
            m3.f_2.c(padding)
            val fontMetrics: Paint.FontMetricsInt = view.paint.fontMetricsInt
            val fontBottomOffset = if (view.includeFontPadding) fontMetrics.bottom else fontMetrics.descent
            val paddingOffset = Math.abs(fontBottomOffset)
            if (padding > paddingOffset) {
                view.setPadding(
                    view.paddingLeft,
                    view.paddingTop,
                    view.paddingRight,
                    padding - fontBottomOffset
                )
            }
        }

        @JvmStatic
        fun setLineSpacingToBaseline(view: TextView, lineHeight: Int) {
            m3.f_2.c(lineHeight)
            val metricsHeight = view.paint.getFontMetricsInt(null)
            if (lineHeight != metricsHeight) {
                // Adds the gap between the requested height and the font height as extra spacing.
                // For example, 30 - 24 = 6.
                view.setLineSpacing((lineHeight - metricsHeight).toFloat(), 1f)
            }
        }

        @JvmStatic
        fun setLocaleSpan(span: Spannable, localeSet: l2.b_2?, start: Int, end: Int) {
            // A null locale set leaves the text without a LocaleSpan.
            if (localeSet != null) {
                val locales = ArrayList<Locale>(f8.n_2.d0(localeSet, 10))
                for (entry in localeSet.a as List<l2.a_2>) {
                    locales.add(entry.a)
                }
                val localeList = LocaleList(*locales.toTypedArray())
                span.setSpan(LocaleSpan(localeList), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        @JvmStatic
        fun setObjectArg(operations: l0_2, index: Int, value: Any?) {
            // The slot is i minus the b of the entry at e - 1, plus index, so e must be at least
            // 1.
            operations.h[operations.i - operations.d[operations.e - 1].b + index] = value
        }

        @JvmStatic
        fun setObjectArgs(operations: l0_2, index: Int, value: Any?, secondIndex: Int, secondValue: Any?) {
            val base = operations.i - operations.d[operations.e - 1].b
            val args = operations.h
            args[index + base] = value
            args[base + secondIndex] = secondValue
        }


                    || DisplayUtils.getWidthDp(activity) >= 500
        }

        @JvmStatic
        fun stepBy(rhs: x8.g_2, step: Int): e_2 {
            if (step <= 0) {
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            val first = rhs.a
            val last = rhs.b
            // The new step takes the sign of the source's c, so the direction is kept. Zero or
            // negative input throws before anything is read.
            val step1 = if (rhs.c > 0) step else -step

            return e_2(first, last, step1)

        @JvmStatic
        fun intRangeUntil(start: Int, end: Int): x8.g_2 {
            // end - 1 would overflow at Int.MIN_VALUE, so this returns x8.g_2.d without building a
            // range.
            if (end <= Int.MIN_VALUE) return x8.g_2.d
            return x8.g_2(start, end - 1, 1)
        }

        @JvmStatic
        fun unwrapActionModeCallback(callback: ActionMode.Callback?): ActionMode.Callback? {
            // Reverses wrapActionModeCallback. Other callbacks are returned as they are.
            return if (callback is r3.g_2) {
                callback.a
            } else {
                callback
            }
        }

        @JvmStatic
        fun wrapActionModeCallback(callback: ActionMode.Callback?, view: TextView): ActionMode.Callback? {
            // Wraps only on API 27 and below, and never a null or already wrapped callback, so
            // repeated calls do not nest wrappers.
            if (Build.VERSION.SDK_INT <= 27 && callback !is r3.g_2 && callback != null) {
                return r3.g_2(callback, view)
            }
            return callback
        }


        @JvmStatic
        fun putValue(rhs: i0_2, key: Any?, value: Any?) {
            // A negative index from f means the key is absent. Its inverse is the insert position.
            // For example, f returning -5 inserts at 4.
            val index = rhs.f(key)
            val absent = index < 0
            val existing: Any? = if (absent) null else rhs.c[index]
            var newValue = value
            if (existing != null) {
                newValue = if (existing is j0_2) {
                    existing.a(value)
                    existing
                } else if (existing !== value) {
                    val set = j0_2()
                    set.a(existing)
                    set.a(value)
                    set
                } else {
                    existing
                }
            }

            if (absent) {
                val insertIndex = index.inv()
                rhs.b[insertIndex] = key
                rhs.c[insertIndex] = newValue
                return
            }
            rhs.c[index] = newValue
        }


            val mode = ArrayUtils.themeModes(3)[themeIndex]
            val displayCode = DisplayUtils.displayCode
            when (ArrayUtils.ordinalOf(mode)) {
                0 -> p_2.n(1)
                1 -> p_2.n(2)

        @JvmStatic
        fun createObjectMap(): i0_2 {
            p0_2.a
            return i0_2()
        }


        @JvmStatic
        fun fitPrioritizingHeight(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long {
            var otherMax = 262142
            val clampedMinHeight = Math.min(minHeight, 262142)
            val clampedMaxHeight = if (maxHeight == Int.MAX_VALUE) Int.MAX_VALUE else Math.min(maxHeight, 262142)
            // When maxHeight is unbounded, minHeight decides the tier.
            val size = if (clampedMaxHeight == Int.MAX_VALUE) clampedMinHeight else clampedMaxHeight
            // the larger the prioritized size, the fewer bits remain for the other dimension
            if (size >= 8191) {
                if (size < 32767) {
                    otherMax = 65534
                } else if (size < 65535) {
                    otherMax = 32766
                } else {
                    // Sizes from 262143 up are passed to q2.b_2.k before the tightest tier is
                    // used.
                    if (size >= 262143) {
                        q2.b_2.k(size)
                    }
                    otherMax = 8190
                }
            }
            // An unbounded maxWidth stays Int.MAX_VALUE, and only finite bounds are clamped.
            val clampedMaxWidth = if (maxWidth != Int.MAX_VALUE) Math.min(otherMax, maxWidth) else Int.MAX_VALUE
            return q2.b_2.a(Math.min(otherMax, minWidth), clampedMaxWidth, clampedMinHeight, clampedMaxHeight)
        }

        @JvmStatic
        fun fitPrioritizingWidth(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long {
            var otherMax = 262142
            val clampedMinWidth = Math.min(minWidth, 262142)
            val clampedMaxWidth = if (maxWidth == Int.MAX_VALUE) Int.MAX_VALUE else Math.min(maxWidth, 262142)
            val size = if (clampedMaxWidth == Int.MAX_VALUE) clampedMinWidth else clampedMaxWidth
            // the larger the prioritized size, the fewer bits remain for the other dimension
            if (size >= 8191) {
                if (size < 32767) {
                    otherMax = 65534
                } else if (size < 65535) {
                    otherMax = 32766
                } else {
                    if (size >= 262143) {
                        q2.b_2.k(size)
                    }
                    otherMax = 8190
                }
            }
            val clampedMaxHeight = if (maxHeight != Int.MAX_VALUE) Math.min(otherMax, maxHeight) else Int.MAX_VALUE
            return q2.b_2.a(clampedMinWidth, clampedMaxWidth, Math.min(otherMax, minHeight), clampedMaxHeight)
        }

        @JvmStatic
        fun findClassDescriptor(descriptor: p9.d_2): y8.c_2? {
            if (descriptor is r9.o_2) {
                return findClassDescriptor(descriptor.a)
            }
            return null
        }


        @JvmStatic
        fun doubleToTextUnit(value: Double): Long {
            return packTextUnit(4294967296L, value.toFloat())
        }

        @JvmStatic
        fun intToTextUnit(value: Int): Long {
            return packTextUnit(4294967296L, value.toFloat())
        }


        @JvmStatic
        fun createTextLayoutParams(textView: m1_2): l3.d_2 {
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 28) {
                return l3.d_2(f1_2.m(textView))
            }
            // Copies the paint so that later changes to the parameters do not touch the view.
            val paint = TextPaint(textView.paint)
            var heuristic: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR
            val breakStrategy = textView.breakStrategy
            val hyphenationFrequency = textView.hyphenationFrequency
            // Password text is always laid out left to right.
            if (textView.transformationMethod is PasswordTransformationMethod) {
                heuristic = TextDirectionHeuristics.LTR
            } else if (sdk >= 28 && (textView.inputType and 0xf) == 3) {
                // numeric input follows the direction of the locale's digits
                val directionality = Character.getDirectionality(
                    f1_2.e(DecimalFormatSymbols.getInstance(textView.textLocale))[0].codePointAt(0)
                )
                heuristic = if (directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    && directionality != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                ) {
                    TextDirectionHeuristics.LTR
                } else {
                    TextDirectionHeuristics.RTL
                }
            } else {
                val isRtl = textView.layoutDirection == 1
                // Values 2 to 7 follow the View TEXT_DIRECTION constants. Value 6 keeps
                // FIRSTSTRONG_LTR, and other values use the layout direction.
                when (textView.textDirection) {
                    2 -> heuristic = TextDirectionHeuristics.ANYRTL_LTR
                    3 -> heuristic = TextDirectionHeuristics.LTR
                    4 -> heuristic = TextDirectionHeuristics.RTL
                    5 -> heuristic = TextDirectionHeuristics.LOCALE
                    6 -> {
                    }
                    7 -> heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                    else -> if (isRtl) {
                        heuristic = TextDirectionHeuristics.FIRSTSTRONG_RTL
                    }
                }
            }
            return l3.d_2(paint, heuristic, breakStrategy, hyphenationFrequency)
        }


        @JvmStatic
        fun packTextUnit(type: Long, value: Float): Long {
            // The type sits in the high 32 bits (1 shl 32 here), and the raw float bits sit in the
            // low 32. The mask stops a negative float's sign extension from overwriting the type.
            // For example, 1.0f packs to 0x1_3F800000.
            val packed = type or (java.lang.Float.floatToRawIntBits(value).toLong() and 0xFFFFFFFFL)
            n_2.b
            return packed
        }

