/*
 * Builds the delete-account screen in Compose and runs the account deletion. DismissibleDialog
 * keeps one Boolean state across recompositions and passes it to the scaffold. The scaffold's
 * texts come from DeleteAccountContent, and it shows the confirm dialog only while that state is
 * true. Confirming calls deleteAccount, which stops sync, clears the user's nodes under six
 * database roots and deletes the cloud user. On success it clears local sign-in data and closes
 * the activity; on failure it restarts sync and shows the error.
 */
package app.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import android.app.Activity
import android.widget.Toast
import androidx.compose.ui.platform.LocalContext
import app.sync.FirebaseRefs
import com.calrilia.allevik.R
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import prefs.PreferencesUtils
import sync.SyncWorker

import theme.SoundShellTheme

/**
 * The delete-account screen: a top bar, the warning and info texts, a button that asks for
 * confirmation in a dialog with delete and cancel.
 */
object AccountDeleteDialogs {

    /** The screen's content, as DeleteAccountActivity sets it. */
    @JvmField
    val dialogLambda4: @Composable () -> Unit = { DismissibleDialog() }

    /**
     * The state is created here and not inside the scaffold, so the scaffold and the dialog it
     * hosts read and change the same value.
     */
    @JvmStatic
    @Composable
    fun DismissibleDialog() {
        // Whether the confirm dialog is shown; starts hidden.
        val isConfirmDialogVisible = remember { mutableStateOf(false) }
        // The false argument is passed to the theme unchanged.
        SoundShellTheme(false) {
            DeleteAccountScaffold(isConfirmDialogVisible)
        }
    }

    /**
     * TopAppBar is an experimental Material3 API, so the opt-in is required.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun DeleteAccountScaffold(isConfirmDialogVisible: MutableState<Boolean>) {
        // Index 0 is used twice, so the top bar title and the floating button label show the same
        // delete-button text.
        Scaffold(
            topBar = { TopAppBar(title = { DeleteAccountContent(0).Content() }) },
            floatingActionButton = {
                ExtendedFloatingActionButton(onClick = remember { AccountFormContent(isConfirmDialogVisible, 1) }) {
                    DeleteAccountContent(0).Content()
                }
            }
        ) { innerPadding: PaddingValues ->
            Column(modifier = Modifier.padding(innerPadding).padding(16.dp)) {
                DeleteAccountContent(1).Content()
            }
        }
        // The screen must be hosted by an Activity; the cast throws if the context is anything
        // else.
        val activity = LocalContext.current as Activity
        // The dialog is composed only while the state is true and disappears on the next
        // recomposition after it turns false.
        if (isConfirmDialogVisible.value) {
            ConfirmDeleteDialog(
                onDismissRequest = remember { AccountFormContent(isConfirmDialogVisible, 0) },
                onConfirmation = { deleteAccount(activity) }
            )
        }
    }

    /**
     * Deletes the signed-in account: its data in the cloud database and its cloud user; then signs
     * out on this device (as the settings' sign-out does) and closes the screen.
     */
    @JvmStatic
    fun deleteAccount(activity: Activity) {
        // Sync is stopped before any remote delete begins and is restarted only on the failure
        // path.
        SyncWorker.stop()
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            // In the Realtime Database, setting a node to null removes it, so each root loses only
            // the subtree keyed by this user's uid.
            val refs = FirebaseRefs(FirebaseDatabase.getInstance())
            val deletions = listOf(refs.users, refs.exercises, refs.results, refs.resultIds, refs.resultCounts, refs.exerciseGroups)
                .map { root -> root.child(user.uid).setValue(null) }
            // whenAll succeeds only if all six removals succeed, and only then does onSuccessTask
            // delete the auth user; any failed removal skips the user deletion and fails the
            // combined task. The listener is tied to the activity's lifecycle.
            Tasks.whenAll(deletions).onSuccessTask { user.delete() }
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        signOutAndClose(activity)
                    } else {
                        // The account still exists after a failure, so sync is restarted with the
                        // application context, which outlives this activity.
                        SyncWorker.startIfSignedIn(activity.applicationContext)
                        // Falls back to an empty message when the exception is null or has no
                        // localized text.
                        Toast.makeText(activity, task.exception?.localizedMessage ?: "", Toast.LENGTH_LONG).show()
                    }
                }
            // Returns here so the screen is not closed before the asynchronous deletion finishes.
            return
        }
        // With no signed-in user there is nothing remote to delete, so only the local sign-out
        // runs.
        signOutAndClose(activity)
    }

    private fun signOutAndClose(activity: Activity) {
        // Writing null with putString removes both keys; apply saves the change in the background.
        PreferencesUtils.getPreferences(activity).edit()
            .putString("KEY_SIGNED_IN_USERNAME", null)
            .putString("KEY_SIGNED_IN_PWD_HASH", null)
            .apply()
        AccountManager.saveCourse(activity, null, null, null, null, 0L, 0L, null)
        // The Firebase session is ended before the activity finishes.
        FirebaseAuth.getInstance().signOut()
        activity.finish()
    }

    @JvmStatic
    @Composable
    fun ConfirmDeleteDialog(onDismissRequest: () -> Unit, onConfirmation: () -> Unit) {
        // remember is called without a key, so the first onDismissRequest passed in is kept for
        // the life of this composition.
        val dismiss = remember { ThunkAction(onDismissRequest, 2) }
        // A back press or a tap outside the dialog goes through dismiss. The buttons get their
        // labels from indices 2 and 3, and their handlers are rebuilt whenever the callbacks
        // change.
        AlertDialog(
            onDismissRequest = { dismiss.invoke() },
            confirmButton = {
                TextButton(onClick = remember(onConfirmation) { ButtonContent(onConfirmation, 0) }) {
                    DeleteAccountContent(2).Content()
                }
            },
            dismissButton = {
                TextButton(onClick = remember(onDismissRequest) { ButtonContent(onDismissRequest, 1) }) {
                    DeleteAccountContent(3).Content()
                }
            },
            icon = { Icon(Icons.Filled.Warning, contentDescription = null) },
            title = { Text(stringResource(R.string.account_delete_confirm_dialog_title)) }
        )
    }
}
