/*
 * Draws two parts of the note range settings, chosen by the kind each constructor sets: kind 0
 * emits one dropdown menu entry per string in items, and kind 1 lays out the whole screen. The
 * screen is a padded column with a minimum note label and row, a maximum note label and row, an
 * info text, an optional error message and a final element tied to uiState and user. Each row
 * pairs a note dropdown fed from activity with an octave dropdown fed from items. Every selection
 * goes back into the RangeViewModel through RangeSelection with its own index.
 */
package app.ui

import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.lifecycle.r0_2
import app.common.TextLambda
import app.settings2.RangeScreenLambdas
import app.settings2.RangeSelection
import app.settings2.RangeViewModel
import app.widgets.Selectors
import c0.h0_2
import c0.l0_2
import com.calrilia.allevik.R
import k0.d2_2
import k0.g2_2
import k0.h2_2
import k0.i0_2
import k0.q
import n0.a1_2
import n0.r_2
import brush.k
import app.state.j_2
import app.compose.singletons.h_2
import app.compose.singletons.i_2
import z0.m_2

/**
 * The three Any slots change meaning with kind, and invoke casts them back in constructor order,
 * so wrong types fail only when invoke runs. Because this constructor is private, the two
 * secondary constructors are the only way to set kind, to 0 or 1.
 */
class NoteRangeLambda private constructor(
    val kind: Int,
    val items: List<*>,
    val primary: Any,
    val secondary: Any,
    val tertiary: Any,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Kind 0: the callback, noteRange and expanded fill primary, secondary and tertiary, and all
     * three are handed to each DropdownItemClick.
     */
    constructor(
        items: List<*>,
        stableContentDescription: (Int) -> Unit,
        noteRange: a1_2,
        expanded: a1_2,
    ) : this(0, items, stableContentDescription, noteRange, expanded)

    /**
     * Kind 1 takes the else branch, where primary must be a RangeViewModel, secondary an ArrayList
     * and tertiary an r0_2.
     */
    constructor(
        uiState: RangeViewModel,
        activity: ArrayList<*>,
        items: List<*>,
        user: r0_2,
    ) : this(1, items, uiState, activity, user)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val stableContentDescription = primary as (Int) -> Unit
                val noteRange = secondary as a1_2
                val expanded = tertiary as a1_2
                val menuScope = p1 as c0.o_2
                val composer = p2 as r_2
                val changed = p3 as Int
                // The body runs only when composer.N returns true, and composer.Q() is called
                // otherwise. With changed = 0b10000 (16), masking by 0b1010001 gives 16, so the
                // second argument is false; any other bit of that mask makes it true.
                if (composer.N(changed and 0b1, (changed and 0b1010001) != 0b10000)) {
                    // Each element must be a String or the cast throws, and its index is what the
                    // entry's click handler receives.
                    items.forEachIndexed { index, item ->
                        val label = j_2.d(1444539491, TextLambda(item as String, 1), composer)
                        // The click handler is remembered until the index or the callback changes
                        composer.V(-1224400529)
                        val invalid = composer.d(index) or composer.f(stableContentDescription)
                        var onClick = composer.K()
                        // The value from composer.K() is reused unless invalid is true or it is
                        // identical to n0.l_2.a; only then is a new DropdownItemClick built and
                        // passed to composer.e0.
                        if (invalid || onClick === n0.l_2.a) {
                            onClick = DropdownItemClick(
                                index,
                                stableContentDescription,
                                noteRange,
                                expanded
                            )
                            composer.e0(onClick)
                        }
                        composer.p(false)
                        q.b(label, onClick as () -> Unit, null, false, null, null, composer, 6)
                    }
                } else {
                    composer.Q()
                }
            }

            else -> {
                val uiState = primary as RangeViewModel
                val activity = secondary as ArrayList<*>
                val user = tertiary as r0_2
                val paddingValues = p1 as h0_2
                val composer = p2 as r_2
                var changed = p3 as Int
                // When bits 1 to 3 of changed are all clear, one is set from
                // composer.f(paddingValues): 0b0100 when it returns true and 0b0010 otherwise, so
                // changed 0 becomes 4 or 2.
                if (changed and 0b1110 == 0) {
                    changed = changed or if (composer.f(paddingValues)) 0b0100 else 0b0010
                }
                // 0b10010 (18) masks to 18 and gives false as the second argument, while 0b11010
                // (26) masks to 26 and gives true.
                if (composer.N(changed and 0b1, (changed and 0b1011011) != 0b10010)) {
                    val modifier = m_2.a
                    val padded = androidx.compose.foundation.layout.a_2.c(modifier, paddingValues)
                    // spacing (16) pads the column, follows the maximum row and pads the final
                    // element, while the gap between the two rows is 32.
                    val spacing = 16f
                    val columnModifier = androidx.compose.foundation.layout.a_2.d(padded, spacing)
                    val columnAlignment = z0.c_2.I
                    val columnArrangement = c0.f_2.a
                    // Each of the three nodes follows the same order: the measure policy,
                    // composer.T hash, locals and materialized modifier are read first. Then
                    // composer.X() runs, followed by k(constructor) when composer.S is true or
                    // h0() otherwise. Last come the h_2 setters for policy, locals, hash and
                    // modifier, with the hash setter called only when composer.S is true or
                    // composer.K() differs from the hash.
                    val columnPolicy = c0.l_2.a(columnAlignment, composer, 48)
                    val columnHash = composer.T.hashCode()
                    val columnLocals = composer.l()
                    val columnMaterialized = z0.a_2.b(composer, columnModifier)
                    i_2.H.javaClass
                    val constructor = h_2.b
                    // Emits the column's layout node
                    composer.X()
                    if (composer.S) {
                        composer.k(constructor)
                    } else {
                        composer.h0()
                    }
                    val setMeasurePolicy = h_2.e
                    n0.y_2.p(columnPolicy, composer, setMeasurePolicy)
                    val setLocals = h_2.d
                    n0.y_2.p(columnLocals, composer, setLocals)
                    val setHash = h_2.f
                    if (composer.S || composer.K() != columnHash) {
                        w4.a_2.w(columnHash, composer, columnHash, setHash)
                    }
                    val setModifier = h_2.c
                    n0.y_2.p(columnMaterialized, composer, setModifier)
                    val minLabel = v6.d_2.W(R.string.settings_note_range_screen_min_note, composer)
                    val typography = h2_2.a
                    d2_2.b(
                        minLabel, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                        (composer.j(typography) as g2_2).f, composer, 0, 65534
                    )
                    val rowArrangement = c0.f_2.a
                    val rowAlignment = z0.c_2.o
                    val minRowPolicy = l0_2.a(rowArrangement, rowAlignment, composer, 0)
                    val minRowHash = composer.T.hashCode()
                    val minRowLocals = composer.l()
                    val minRowMaterialized = z0.a_2.b(composer, modifier)
                    // Emits the row for the lowest note
                    composer.X()
                    if (composer.S) {
                        composer.k(constructor)
                    } else {
                        composer.h0()
                    }
                    n0.y_2.p(minRowPolicy, composer, setMeasurePolicy)
                    n0.y_2.p(minRowLocals, composer, setLocals)
                    if (composer.S || composer.K() != minRowHash) {
                        w4.a_2.w(minRowHash, composer, minRowHash, setHash)
                    }
                    n0.y_2.p(minRowMaterialized, composer, setModifier)
                    // Both error flags are read before the rows are emitted but only tested after
                    // the info text.
                    val lowestNote = uiState.lowestNote
                    val errorRangeMin = uiState.errorRangeMin
                    val errorRangeInvalid = uiState.errorRangeInvalid
                    // The index tells RangeSelection which value changes: 0 and 1 go with
                    // lowestNote and lowestOctave here, and 2 and 3 with highestNote and
                    // highestOctave in the maximum row.
                    Selectors.dropdownSelector(activity, lowestNote.g(), RangeSelection(uiState, 0), composer, 8)
                    Selectors.dropdownSelector(items, uiState.lowestOctave.g(), RangeSelection(uiState, 1), composer, 8)
                    // Each of the three X() calls is matched by a composer.p(true): this one ends
                    // the minimum row, the next ends the maximum row and the last ends the column.
                    composer.p(true)
                    a.a_2.c(composer, androidx.compose.foundation.layout.b_2.b(32f))
                    d2_2.b(
                        v6.d_2.W(R.string.settings_note_range_screen_max_note, composer), null, 0L, 0L, 0L, null, 0L,
                        0, false, 0, 0, (composer.j(typography) as g2_2).f, composer, 0, 65534
                    )
                    val maxRowPolicy = l0_2.a(rowArrangement, rowAlignment, composer, 0)
                    val maxRowHash = composer.T.hashCode()
                    val maxRowLocals = composer.l()
                    val maxRowMaterialized = z0.a_2.b(composer, modifier)
                    // Emits the row for the highest note
                    composer.X()
                    if (composer.S) {
                        composer.k(constructor)
                    } else {
                        composer.h0()
                    }
                    n0.y_2.p(maxRowPolicy, composer, setMeasurePolicy)
                    n0.y_2.p(maxRowLocals, composer, setLocals)
                    if (composer.S || composer.K() != maxRowHash) {
                        w4.a_2.w(maxRowHash, composer, maxRowHash, setHash)
                    }
                    n0.y_2.p(maxRowMaterialized, composer, setModifier)
                    Selectors.dropdownSelector(activity, uiState.highestNote.g(), RangeSelection(uiState, 2), composer, 8)
                    Selectors.dropdownSelector(items, uiState.highestOctave.g(), RangeSelection(uiState, 3), composer, 8)
                    composer.p(true)
                    a.a_2.c(composer, androidx.compose.foundation.layout.b_2.b(spacing))
                    val infoText = v6.d_2.W(R.string.settings_note_range_screen_info_text, composer)
                    val infoStyle = (composer.j(typography) as g2_2).j
                    d2_2.b(infoText, null, 0L, 0L, 0L, k(3), 0L, 0, false, 0, 0, infoStyle, composer, 0, 65022)
                    if (!(1.0f > 0.0)) {
                        d0.a_2.a("invalid weight; must be greater than zero")
                    }
                    a.a_2.c(composer, LayoutWeightElement(1.0f, true))
                    composer.V(-1425939196)
                    val invalidState = errorRangeInvalid as n0.g2_2
                    // An error appears only when one of the flags is true, and the invalid-range
                    // message wins: with both true, only
                    // settings_note_range_screen_error_range_invalid is shown.
                    if (invalidState.value as Boolean || (errorRangeMin as n0.g2_2).value as Boolean) {
                        val message: String
                        if (invalidState.value as Boolean) {
                            composer.V(-1425932434)
                            message = v6.d_2.W(R.string.settings_note_range_screen_error_range_invalid, composer)
                            composer.p(false)
                        } else if ((errorRangeMin as n0.g2_2).value as Boolean) {
                            composer.V(-1425927446)
                            message = v6.d_2.W(R.string.settings_note_range_screen_error_range_min, composer)
                            composer.p(false)
                        } else {
                            composer.V(-1253976713)
                            composer.p(false)
                            message = ""
                        }
                        val errorStyle = (composer.j(typography) as g2_2).j
                        d2_2.b(
                            message, null, (composer.j(i0_2.a) as k0.g0_2).w, 0L, 0L, k(3), 0L, 0, false, 0, 0,
                            errorStyle, composer, 0, 65018
                        )
                    }
                    composer.p(false)
                    // The last element gets the same uiState and user through n0.m1_2, so it works
                    // on the view model the selectors above write to.
                    k0.m1_2.b(
                        n0.m1_2(1, uiState, user),
                        androidx.compose.foundation.layout.b_2.e(
                            androidx.compose.foundation.layout.a_2.d(modifier, spacing),
                            200f
                        ),
                        false, null, null, null, null, RangeScreenLambdas.buttonContent, composer, 805306416, 508
                    )
                    composer.p(true)
                } else {
                    composer.Q()
                }
            }
        }
        // Both kinds return Unit to satisfy Function3.
        return Unit
    }
}
