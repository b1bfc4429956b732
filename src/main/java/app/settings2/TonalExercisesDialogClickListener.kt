/*
 * Handles the tonal exercises dialog's buttons. OK reads the three spinner positions and saves
 * them to preferences; any other action closes the dialog and shows a ListenersFragment in place
 * of main_fragment.
 */
package app.settings2

import android.view.View

import androidx.core.content.edit
import androidx.fragment.app.commit

import com.calrilia.allevik.R

import info.ListenersFragment
import prefs.PreferencesUtils

class TonalExercisesDialogClickListener(
    val dialog : TonalExercisesSettingsDialog,
    private val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0-> { // OK
                PreferencesUtils.getPreferences(dialog.context).edit {
                    putInt(
                        "KEY_TONAL_EXERCISES_TONE_NAMES",
                        ToneNameOption.values()[dialog.spinnerNoteNames.selectedItemPosition].ordinal
                    )
                }
                PreferencesUtils.getPreferences(dialog.context).edit {
                    putInt(
                        "KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE",
                        TonalContextTypeOption.values()[dialog.spinnerTonalCenterSound.selectedItemPosition].ordinal
                    )
                }

                // Position 0 stores true and any other position stores false, matching how the
                // dialog preselects this spinner.
                PreferencesUtils.getPreferences(dialog.context).edit {
                    putBoolean(
                        "KEY_SOLFEGE_MINOR_STARTS_AT_LA",
                        (dialog.spinnerMinorScaleSolfege.selectedItemPosition == 0))
                }
                dialog.dismiss()
            }
            else-> { // More information
                dialog.dismiss()
                val myActivity = dialog.requireActivity()
                val listenersFragment = ListenersFragment()
                // Adding the replacement to the back stack lets Back return to the previous
                // fragment.
                myActivity.supportFragmentManager.commit {
                    replace(R.id.main_fragment, listenersFragment)
                    addToBackStack(null)
                }

            }
        }
    }
}
