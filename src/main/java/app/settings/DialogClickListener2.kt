/*
 * Routes a dialog's positive button to one of four actions chosen by kind: 0 saves the piano key
 * width picked in a radio group, 1 saves the daily practice goal typed in a text field, 2 stores
 * the statistics grouping and refreshes the statistics screen, and any other kind starts an
 * archive job for one exercise. The fragment and data are cast to the types each kind expects, so
 * the caller must pair them correctly or the click throws ClassCastException.
 */
package app.settings

import android.content.DialogInterface
import android.widget.EditText
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import arrays.ArrayUtils
import app.exercise2.Exercise
import app.exercise4.ExerciseListFragment
import prefs.PreferencesUtils
import app.exercise4.ArchiveExercisesJob
import app.statistics.StatisticsOverviewFragment
import app.util2.AnalyticsTracker
import com.calrilia.allevik.R
import kotlinx.coroutines.launch
import settings.AppSettings

/**
 * Handles the positive-button clicks of several dialogs.
 */
class DialogClickListener2(
    private val fragment: Fragment,
    private val data: Any,
    private val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> { // piano key width
                val host = fragment as SettingsFragment
                val radioGroup = data as RadioGroup
                val id = radioGroup.checkedRadioButtonId
                // Any other id, including -1 when no button is checked, gives width 4, the value
                // for the largest option.
                val width = when (id) {
                    R.id.radioSmallest -> 1
                    R.id.radioSmall -> 2
                    R.id.radioNormal -> 3
                    else -> 4
                }
                AnalyticsTracker.getInstance(host.requireActivity())
                val prefs = PreferencesUtils.getPreferences(host.requireActivity())
                val editor = prefs.edit()
                // The width is stored encoded; the settings screen reads it back through
                // ArrayUtils.values(4).
                editor.putInt(
                    "KEY_PIANO_KEY_WIDTH",
                    ArrayUtils.ordinal(width)
                )
                editor.apply()
            }

            1 -> { // set daily practice time
                val host = fragment as SettingsFragment
                val editText = data as EditText
                val minuteStr = editText.text.toString()
                // An empty field keeps the previous goal. Text that is not a valid Int also
                // keeps the previous goal.
                if (minuteStr.isNotEmpty()) {
                    // Digits beyond Int range, such as "3000000000", also give null here, while a
                    // signed value like "-5" parses and is stored as it is.
                    val time = minuteStr.toIntOrNull() ?: return
                    val prefs = PreferencesUtils.getPreferences(host.requireActivity())
                    val editor = prefs.edit()
                    editor.putInt("KEY_DAILY_PRACTICE_TIME_MINIMUM", time)
                    editor.apply()
                }
            }

            2 -> { // statistics interval
                val host = fragment as StatisticsOverviewFragment
                val radioGroup = data as RadioGroup
                // An unlisted id, or -1 when nothing is checked, falls back to 1.
                val interval = when (radioGroup.checkedRadioButtonId) {
                    R.id.radioWeeks -> 2
                    R.id.radioMonths -> 3
                    R.id.radioYears -> 4
                    else -> 1
                }
                // The group-by is stored before updateStatistics(), so the refresh reads the new
                // value.
                AppSettings.setGroupBy(interval, host.requireContext())
                host.updateStatistics()
            }

            else -> {
                // Both casts throw if the dialog was built with a different host or data for this
                // kind.
                val host = fragment as ExerciseListFragment
                val exercise = data as Exercise
                val viewModel = host.viewModel
                val context = host.requireContext()
                val exercises =
                    listOf(exercise)
                // ArchiveExercisesJob is the coroutine block itself, so it runs in viewModelScope
                // and is cancelled only when the view model is cleared, not when the dialog
                // closes.
                viewModel.viewModelScope.launch(block = ArchiveExercisesJob(exercises, context, viewModel))
            }
        }
    }
}
