package app.account

import k0.m1_2

import n0.a1_2
import n0.l1_2
import n0.l_2
import n0.r_2

import theme.AppTheme

import ui.ComposableLambdas

import app.state.j_2

/**
 * Content lambdas are created once, when the object is first loaded. Each pairs a fixed int key
 * with a lambda so every call passes the same instances.
 */
object AccountDeleteDialogs {

    @JvmField
    val DIALOG_CONTENT_0 = v0.e_2(
        -280122110,
        ComposableLambdas(0.toByte(), 4),
        false
    )

    @JvmField
    val DIALOG_CONTENT_1 = v0.e_2(
        -1149943794,
        ComposableLambdas(0.toByte(), 5),
        false
    )

    @JvmField
    val DIALOG_CONTENT_2 = v0.e_2(
        -1859467438,
        ComposableLambdas(0.toByte(), 6),
        false
    )

    /**
     * Fields 0 to 3 wrap DeleteAccountContent with indexes 0 to 3, each selecting that class's
     * matching branch.
     */
    @JvmField
    val DIALOG_CONTENT_FIELD_0 = v0.e_2(
        1756964056,
        DeleteAccountContent(0),
        false
    )

    @JvmField
    val DIALOG_CONTENT_FIELD_1 = v0.e_2(
        175090653,
        DeleteAccountContent(1),
        false
    )

    @JvmField
    val DIALOG_CONTENT_FIELD_2 = v0.e_2(
        -699603313,
        DeleteAccountContent(2),
        false
    )

    @JvmField
    val DIALOG_CONTENT_FIELD_3 = v0.e_2(
        -361315763,
        DeleteAccountContent(3),
        false
    )

    @JvmField
    val DIALOG_CONTENT_3 = v0.e_2(
        -2055640280,
        ComposableLambdas(0.toByte(), 7),
        false
    )

    @JvmField
    val DIALOG_CONTENT_4 = v0.e_2(
        -1886496505,
        ComposableLambdas(0.toByte(), 8),
        false
    )

    @JvmStatic
    fun DismissibleDialog(index: Int, composer: r_2) {
        composer.W(619857932)
        if (composer.N(index and 0b1, index != 0)) {
            composer.V(1849434622)
            // A new value, starting false, is built only when composer.K() returns l_2.a. It is
            // handed to composer.e0, and later passes get the stored object back.
            var o = composer.K()
            if (o == l_2.a) {
                o = androidx.compose.runtime.d_2.g(false)
                composer.e0(o)
            }
            val wasConversionSuccessful = o as a1_2
            composer.p(false)
            AppTheme.Content(
                false,
                j_2.d(-1723982450, DialogContent(wasConversionSuccessful, 0), composer),
                composer,
                48
            )
        } else {
            composer.Q()
        }
        // The block is attached only when composer.r() is non-null. It rebuilds with the same
        // index.
        val scp: l1_2? = composer.r()
        if (scp != null)
            scp.d =
                ComposableLambdas(index)
    }

    @JvmStatic
    fun ConfirmDeleteDialog(
        onDismissRequest: () -> Unit,
        onConfirmation: () -> Unit,
        composer: r_2,
        index: Int
    ) {
        composer.W(2050079476)
        if (composer.N(
                index and 0b1,
                (index and 0b1011011) != 0b10010
            )
        ) {
            composer.V(5004770)
            // The RemovePasswordDS around onDismissRequest is built only when composer.K() returns
            // l_2.a. Otherwise the stored instance is reused.
            var o = composer.K()
            if (o == l_2.a) {
                o = RemovePasswordDS(
                    onDismissRequest,
                    2
                )
                composer.e0(o)
            }
            val validateViewHolderModel =
                o as Function0<*>
            composer.p(false)
            // Confirm uses onConfirmation and dismiss uses onDismissRequest. DIALOG_CONTENT_3 and
            // DIALOG_CONTENT_4 are shared instances.
            m1_2.a(
                validateViewHolderModel,
                j_2.d(
                    1562751916,
                    CompositeLambda(onConfirmation, 0),
                    composer
                ),
                null,
                j_2.d(
                    1901039466,
                    CompositeLambda(onDismissRequest, 1),
                    composer
                ),
                DIALOG_CONTENT_3,
                DIALOG_CONTENT_4,
                null,
                0L,
                0L,
                0L,
                0L,
                0.0f,
                null,
                composer,
                1772592
            )
        } else {
            composer.Q()
        }
        val scp: l1_2? = composer.r()
        if (scp != null)
            scp.d =
                ConfirmDialogBlock(
                    onDismissRequest,
                    onConfirmation,
                    index
                )
    }
}
