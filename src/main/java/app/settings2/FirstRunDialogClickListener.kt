/*
 * Handles a tap on one of the two first-run buttons. It writes a tone-name option's ordinal under
 * KEY_TONAL_EXERCISES_TONE_NAMES, closes the dialog and then fires the dialog's confirmation
 * callback with a null view.
 */
package app.settings2

import android.view.View

import androidx.core.content.edit

import prefs.PreferencesUtils

/**
 * Action 0 stores ordinal 1, since values()[1].ordinal is just 1; any other action stores ordinal
 * 0.
 */
class FirstRunDialogClickListener  (val dialog : FirstRunSettingsDialog, private val action: Int)
      : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> { // Numbers
                PreferencesUtils.getPreferences(dialog.context).edit {
                    putInt(
                        "KEY_TONAL_EXERCISES_TONE_NAMES",
                        ToneNameOption.values()[1].ordinal
                    )
                }
                // Dismissal comes before the callback, so the callback runs after the dialog has
                // been asked to close.
                dialog.dismiss()
                dialog.dialogConfirmedCallback.onClick(null)
            }
            else -> { // Movable Do
                PreferencesUtils.getPreferences(dialog.context).edit {
                    putInt(
                        "KEY_TONAL_EXERCISES_TONE_NAMES",
                        ToneNameOption.values()[0].ordinal
                    )
                }
                dialog.dismiss()
                dialog.dialogConfirmedCallback.onClick(null)
            }
        }
    }
}
