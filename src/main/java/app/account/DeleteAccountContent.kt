package app.account

import androidx.compose.foundation.layout.FillElement

import c0.h0_2
import c0.n_2
import c0.o0_2

import com.calrilia.allevik.R

import f2.g0_2

import k0.d2_2
import k0.g2_2
import k0.h2_2
import k0.i0_2

import n0.i1_2
import n0.l2_2
import n0.r_2

import brush.k

import app.compose.singletons.y_2

import z0.m_2
import z0.p_2

/**
 * Selects one of five bodies by index: 0 delete-button label, 1 warning and info texts, 2
 * confirm-button label, 3 cancel label, any other value the OK label.
 */
class DeleteAccountContent(@JvmField val index: Int) : Function3<Any?, Any?, Any?, Unit> {

    override fun invoke(o1: Any?, o2: Any?, o3: Any?) {
        when (index) {
            0 -> {
                val it = o1 as o0_2
                val composer = o2 as r_2
                val changed = o3 as Int

                // Goes down the text branch when bit 0 of changed is set or when changed masked
                // with 0b1010001 is not 0b10000; for example, 0b10000 alone takes the else branch.
                if (composer.N(changed and 0b1, (changed and 0b1010001) != 0b10000)) {
                    d2_2.b(
                        v6.d_2.W(R.string.account_delete_button, composer),
                        null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 131070
                    )
                } else {
                    composer.Q()
                }
            }

            1 -> {
                val it = o1 as h0_2
                val composer = o2 as r_2
                var changed = o3 as Int

                // Bits 1 to 3 are filled from composer.f(it) only while still zero: 4 when it
                // returns true, 2 otherwise. Bits the caller already set are kept.
                if ((changed and 0b1110) == 0) {
                    changed = changed or (if (composer.f(it)) 4 else 2)
                }
                // After the fill-in above, the mask is 0b1011011 compared with 0b10010. For
                // example, changed = 0b10010 takes the else branch.
                if (composer.N(changed and 0b1, (changed and 0b1011011) != 0b10010)) {
                    val modifier: p_2 = androidx.compose.foundation.layout.a_2.d(
                        androidx.compose.foundation.layout.a_2.c(m_2.a, it),
                        16f
                    )
                    val verticalArrangement: c0.b_2 = c0.f_2.a
                    val measurePolicy: n_2 = c0.l_2.a(z0.c_2.y, composer, 0)
                    val keyHash = composer.T.hashCode()
                    val localMap: i1_2 = composer.l()
                    val materializedModifier: p_2 = z0.a_2.b(composer, modifier)
                    val nodeFactory: y_2 = v1.h_2.b

                    // Emits the column layout node and applies its policy, locals, key hash and modifier
                    composer.X()
                    if (composer.S) {
                        composer.k(nodeFactory)
                    } else {
                        composer.h0()
                    }
                    n0.y_2.p(measurePolicy, composer, v1.h_2.e)
                    n0.y_2.p(localMap, composer, v1.h_2.d)
                    val setKeyHash: v1.g_2 = v1.h_2.f
                    if (composer.S || composer.K() != keyHash) {
                        w4.a_2.w(keyHash, composer, keyHash, setKeyHash)
                    }
                    n0.y_2.p(materializedModifier, composer, v1.h_2.c)

                    // Warning text comes before the info text. Both span the full width and take
                    // the style read from typographyLocal.
                    val warnText = v6.d_2.W(R.string.account_delete_text_warn, composer)
                    val typographyLocal: l2_2 = h2_2.a
                    val warnStyle: g0_2 = (composer.j(typographyLocal) as g2_2).j
                    val warnColor = (composer.j(i0_2.a) as k0.g0_2).w
                    val fillMaxWidth: FillElement = androidx.compose.foundation.layout.b_2.a
                    // The 48 passed with the composer lines up with fillMaxWidth being a shared
                    // value rather than one built per call.
                    d2_2.b(
                        warnText, fillMaxWidth, warnColor, 0L, 0L, k(1), 0L, 0, false, 0, 0, warnStyle,
                        composer, 48, 65016
                    )

                    a.a_2.c(composer, androidx.compose.foundation.layout.b_2.b(32f))

                    val infoText = v6.d_2.W(R.string.account_delete_text_info, composer)
                    val infoStyle: g0_2 = (composer.j(typographyLocal) as g2_2).j
                    // The last mask is 65020 against 65016 for the warning call, a difference of
                    // 4. This matches the color argument being 0L here instead of warnColor.
                    d2_2.b(
                        infoText, fillMaxWidth, 0L, 0L, 0L, k(1), 0L, 0, false, 0, 0, infoStyle,
                        composer, 48, 65020
                    )
                    // Runs once, after both texts, so it pairs with the single composer.X() above.
                    composer.p(true)
                } else {
                    composer.Q()
                }
            }

            2 -> {
                val it = o1 as o0_2
                val composer = o2 as r_2
                val changed = o3 as Int

                if (composer.N(changed and 0b1, (changed and 0b1010001) != 0b10000)) {
                    d2_2.b(
                        v6.d_2.W(R.string.account_delete_confirm_dialog_button, composer),
                        null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 131070
                    )
                } else {
                    composer.Q()
                }
            }

            3 -> {
                val it = o1 as o0_2
                val composer = o2 as r_2
                val changed = o3 as Int

                if (composer.N(changed and 0b1, (changed and 0b1010001) != 0b10000)) {
                    d2_2.b(
                        v6.d_2.W(R.string.general_cancel, composer),
                        null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 131070
                    )
                } else {
                    composer.Q()
                }
            }

            else -> {
                val it = o1 as o0_2
                val composer = o2 as r_2
                val changed = o3 as Int

                if (composer.N(changed and 0b1, (changed and 0b1010001) != 0b10000)) {
                    d2_2.b(
                        v6.d_2.W(R.string.general_ok, composer),
                        null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                        composer, 0, 131070
                    )
                } else {
                    composer.Q()
                }
            }
        }
    }
}
