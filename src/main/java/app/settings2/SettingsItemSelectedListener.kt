/*
 * One OnItemSelectedListener is shared by several spinners. The action picks the branch and
 * decides what the untyped instance is cast to: the tonal exercises dialog, a DropDownPreference
 * or one of four edit fragments. Each branch reacts to the new position by changing visibility,
 * labels or a preference value, or by asking the fragment to rebuild its list. An action paired
 * with the wrong instance fails with a ClassCastException when an item is selected.
 */
package app.settings2

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView

import androidx.preference.DropDownPreference

import com.calrilia.allevik.R

import exercise.edit.ChordProgressionsFragment
import exercise.edit.IntervalsEditFragment
import exercise.edit.MelodyOptionsFragment
import exercise.edit.SingleNoteOptionsFragment

/**
 * Actions 0 to 4 have their own branches; every other value is treated as the single-note
 * fragment.
 */
class SettingsItemSelectedListener(private val instance: Any, private val action: Int) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when(action) {
            0 -> { // Tonal exercises: minor scale solfege only applies to the first note name option
                (instance as TonalExercisesSettingsDialog).layoutMinorScaleSolfege.visibility = if (position == 0) View.VISIBLE else View.GONE
            }
            1 -> { // drop-down preference
                val dropdown = instance as DropDownPreference
                // A negative position, such as AdapterView.INVALID_POSITION, leaves the preference
                // untouched.
                if (position >= 0) {
                    val jstring = dropdown.entryValues[position].toString()
                    // The value is written only when it differs, so reselecting the current entry
                    // does not set it again.
                    if( jstring != dropdown.value) dropdown.value = jstring
                }
            }
            2-> { // Chord progressions
                // Position 0 switches the fragment's labels to chords and any other position to
                // progressions; the list is refreshed in both cases.
                if (position == 0) {
                    (instance as ChordProgressionsFragment).addButton.text = "ADD CHORD"
                    instance.noteView.text = "delete chord in list by touching it"
                    instance.titleView.text = "Chords:"
                } else {
                    (instance as ChordProgressionsFragment).addButton.text = "ADD PROGRESSION"
                    instance.noteView.text = "delete progression in list by touching it"
                    instance.titleView.text = "Progressions:"
                }
                instance.refreshChordList()
            }
            3-> { // Intervals
                // view!! throws if the fragment has no view, and the direction text is forced
                // non-null, while a missing spinner only skips the visibility change.
                val dirSpinner = (instance as IntervalsEditFragment).view!!.
                findViewById<Spinner>(R.id.exercise_edit_options_intervals_spinner_direction)
                val dirText = (instance as IntervalsEditFragment).view!!.
                findViewById<TextView>(R.id.exercise_edit_options_intervals_text_direction)!!
                if (dirSpinner != null) {
                    // Position 1 hides both direction controls; every other position shows them.
                    if (position == 1) {
                        dirSpinner.visibility = View.GONE
                        dirText.visibility = View.GONE
                    } else {
                        dirSpinner.visibility = View.VISIBLE
                        dirText.visibility = View.VISIBLE
                    }
                }
            }
            4 -> { // melodies
                (instance as MelodyOptionsFragment).populateList()
            }
            else-> { // single notes default
                (instance as SingleNoteOptionsFragment).populateList()
            }
        }
    }

    /**
     * Every branch is empty, so losing the selection changes nothing.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        when(action) {
            0 -> { // Tonal Exercises
            }
            1 -> { // drop-down preference
            }
            else-> { // other spinners
            }
        }

    }


    private fun onSpinnerIdle(instance: AdapterView<*>) {}
    private fun onSpinnerBound(instance: AdapterView<*>) {}
    private fun onSpinnerCleared(instance: AdapterView<*>) {}
    private fun onSpinnerReset(instance: AdapterView<*>) {}
    private fun onSpinnerShown(instance: AdapterView<*>) {}

    private fun onSpinnerHidden(instance: AdapterView<*>) {}


}
