/*
 * Handles clicks for the exercise list, choosing behaviour by the action code fixed at
 * construction. Code 0 serves the add button: theory types get a notice, a free user who already
 * has a custom exercise of this type goes to upgrade, and otherwise the editor opens with no
 * exercise. Any other code records that the tonal-exercises notice was seen and reloads the list.
 */
package app.exercise4

import android.content.Context
import android.view.View
import app.exercise2.ExerciseType
import com.calrilia.allevik.exerciseedit.ExerciseEditActivity
import com.calrilia.allevik.inappbilling.UpgradeActivity
import allevik.data.ExerciseDatabase
import purchase.PurchaseUtils
import prefs.PreferencesUtils
import display.DisplayUtils

class ExerciseListButtonListener(val fragment: ExerciseListFragment, val action: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0          -> {
                if (fragment.viewModel.trainingType
                                in listOf(ExerciseType.THEORY_SCALES_IDENT, ExerciseType.THEORY_CHORDS_IDENT, ExerciseType.THEORY_INTERVALS_IDENT, ExerciseType.THEORY_INTERVAL_NUMBERS_IDENT)) {
                    DisplayUtils.showMessageDialog(fragment.context, null, "Theory exercises can not be added, deleted or edited.", "OK", null)
                    return
                }

                //No upgrade required: already purchased or has no custom exercises
                if (!PurchaseUtils.isPremium(fragment.context) && ExerciseDatabase.getInstance(fragment.context).
                                countCustomExercises(fragment.viewModel.trainingType) > 0) {
                    // A free user may add only while the custom count for this type is 0; a count
                    // of 1 or more lands here instead of the editor.
                    UpgradeActivity.start(fragment.requireActivity())
                    return
                }

                ExerciseEditActivity.launch(fragment.activity, fragment.viewModel.trainingType, null, false)
            }
            else       -> {
                val context: Context = fragment.requireActivity()
                val editor = context.getSharedPreferences(PreferencesUtils.getPreferencesName(context), 0).edit()
                // The fragment's onResume checks this key, so once it is true the first-run dialog
                // stops appearing.
                editor.putBoolean("KEY_TONAL_EXERCISES_INFO_SHOWED", true)
                editor.apply()
                fragment.viewModel.refresh(fragment.requireContext())
            }
        }
    }
}
