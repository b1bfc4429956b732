/*
 * Shows one of a fixed set of texts chosen by an integer, so a single class supplies the
 * delete-account screen's button label, its body text and the dialog's button labels. Index 0 is
 * the delete label, 1 the warning and info body, 2 the confirm label and 3 cancel.
 */
package app.account

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.calrilia.allevik.R

/**
 * index is fixed at construction, so each instance always renders the same text.
 */
class DeleteAccountContent(@JvmField val index: Int) {

    @Composable
    fun Content() {
        // index is not range-checked; any value outside 0 to 3 falls through to the general OK
        // text.
        when (index) {
            0 -> Text(stringResource(R.string.account_delete_button))

            1 -> {
                // Warning text comes before the info text. Both span the full width, left-aligned, in
                // the body style; the warning in the error colour.
                Text(
                    stringResource(R.string.account_delete_text_warn),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Left,
                    style = MaterialTheme.typography.bodyLarge
                )
                // A fixed 32 dp gap separates the warning from the info paragraph.
                Spacer(modifier = Modifier.height(32.dp))
                Text(
                    stringResource(R.string.account_delete_text_info),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Left,
                    style = MaterialTheme.typography.bodyLarge
                )
            }

            2 -> Text(stringResource(R.string.account_delete_confirm_dialog_button))

            3 -> Text(stringResource(R.string.general_cancel))

            else -> Text(stringResource(R.string.general_ok))
        }
    }
}
