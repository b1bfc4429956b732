/*
 * Handles clicks in three dialogs chosen by action: 0 saves the tapped list index as the singing
 * clef, 1 applies the language picked in a radio group as the app locale, and any other action
 * runs an optional TaskCallback. host is cast to the type its action needs, so an action paired
 * with the wrong host throws on click.
 */
package app.settings

import android.content.DialogInterface
import android.widget.RadioGroup
import androidx.core.content.edit
import androidx.core.os.LocaleListCompat
import prefs.PreferencesUtils
import app.settings2.Languages
import app.callback.TaskCallback
import com.calrilia.allevik.R
import androidx.appcompat.app.AppCompatDelegate

class OptionClickListener(
    private val host: Any?,
    private val action: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> {
                host as SettingsFragment
                onClick1(dialog, which, host)
            }
            1 -> {
                host as RadioGroup
                onClick2(dialog, which, host)
            }
            else -> {
                host as TaskCallback?
                onClick3(dialog, which, host)
            }
        }
    }

    private fun onClick1(dialog: DialogInterface, which: Int, host: SettingsFragment) {
        val prefs = PreferencesUtils.getPreferences(host.requireContext())
        prefs.edit {
            // which is the position of the tapped item in the list built from
            // DefaultClefs.defaultClefs, so the clef is stored as that position; core-ktx edit
            // applies rather than commits.
            putInt("KEY_SINGING_CLEF", which)
        }
    }

    private fun onClick2(dialog: DialogInterface, which: Int, host: RadioGroup) {
        val id = host.checkedRadioButtonId
        // Unlisted ids, including radioLanguageDefault, give an empty locale list, which makes the
        // app follow the system language again.
        val newLocales = when (id) {
            R.id.radioLanguageCzech -> Languages.CZECH_FILTER
            R.id.radioLanguageEnglishUk -> Languages.ENGLISH_GB_FILTER
            R.id.radioLanguageEnglishUs -> Languages.ENGLISH_FILTER
            R.id.radioLanguageEstonia -> Languages.ESTONIAN_FILTER
            R.id.radioLanguageFrance -> Languages.FRENCH_FILTER
            R.id.radioLanguageGerman -> Languages.GERMAN_FILTER
            R.id.radioLanguageSlovak -> Languages.SLOVAK_FILTER
            else -> LocaleListCompat.getEmptyLocaleList()
        }
        AppCompatDelegate.setApplicationLocales(newLocales)
    }

    private fun onClick3(dialog: DialogInterface, which: Int, host: TaskCallback?) {
        // A null host leaves the click with no effect.
        host?.apply()
    }
}
