/*
 * Opens the screen that follows a request, chosen by action: action 0 treats host as
 * SettingsFragment and opens SingingRangeActivity, and any other action treats host as an
 * Exercise. For an exercise it first checks whether a singing range is saved; without one it adds
 * a range fragment set to start training afterwards, and with one it shows either the exercise's
 * subtitle or the start dialog. PreferenceClickHandler hands an action-0 instance to
 * AudioPermissionHelper.requestRecordAudio.
 */
package app.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.calrilia.allevik.R
import com.calrilia.allevik.settings.subscreens.SingingRangeActivity
import app.exercise2.Exercise
import prefs.PreferencesUtils
import app.settings2.SingingAction
import app.settings2.SingingRangeFragment
import app.training.ExerciseStartDialog
import app.training.TrainingType
import app.training2.loadExercise
import display.DisplayUtils
import app.util2.AnalyticsTracker

class ExerciseLauncher(private val host: Any, private val action: Int) {

    fun prepare(activity: AppCompatActivity) {
        when (action) {
            0 -> {
                AnalyticsTracker.getInstance(activity)
            }
            else -> {
                AnalyticsTracker.getInstance(activity)
            }
        }
    }

    /**
     * With action 0 the activity parameter goes unused; the host fragment's own activity starts
     * the intent.
     */
    fun launchExercise(activity: Activity) {
        if (action == 0) {
            host as SettingsFragment
            val t = host.requireActivity()
            val intent = Intent(t, SingingRangeActivity::class.java)
            host.startActivity(intent)
        } else {
            host as Exercise
            // This cast and the one above throw ClassCastException if host is not an Exercise or
            // activity is not a FragmentActivity.
            activity as FragmentActivity
            val exerciseId = host.exerciseId
            val activityContext = activity as FragmentActivity

            // if no singing range is configured, start singing range determination
            val preferences = activityContext.getSharedPreferences(
                PreferencesUtils.getPreferencesName(activityContext), 0
            )
            // Only the minimum pitch is checked; -1 comes back when the key was never written,
            // which marks the range as unset.
            val minPitch = preferences.getInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", -1)
            if (minPitch == -1) {
                val fragment = SingingRangeFragment()
                fragment.action = SingingAction.START_TRAINING
                fragment.exerciseId = exerciseId
                val fragmentManager = activityContext.supportFragmentManager
                val transaction = fragmentManager.beginTransaction()
                // The fragment goes into R.id.main_fragment and onto the back stack, so Back
                // removes it and returns to the screen underneath.
                transaction.add(R.id.main_fragment, fragment)
                transaction.addToBackStack(null)
                transaction.commit()
            } else {
                // The !! throws if loadExercise returns null for this id.
                val exercise = loadExercise(activityContext, exerciseId)!!
                val tooltip = exercise.getSubtitle(activityContext)
                // When a subtitle exists it is shown in a plain message dialog instead of the
                // start dialog, so this tap does not open the start dialog.
                if (tooltip != null) {
                    DisplayUtils.showMessageDialog(activityContext, null, tooltip, "OK", null)
                } else {
                    val dialog = ExerciseStartDialog()
                    val arguments = Bundle()
                    // The exercise id travels under key exid and the SINGING training type under
                    // tft.
                    arguments.putSerializable("exid", exercise.exerciseId)
                    arguments.putSerializable("tft", TrainingType.SINGING)
                    dialog.setArguments(arguments)
                    dialog.show(
                        activityContext.supportFragmentManager, "ExerciseStartDialog"
                    )
                }
            }
        }
    }
}
