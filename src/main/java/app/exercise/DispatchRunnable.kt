/*
 * Wraps several unrelated UI actions as a Runnable and chooses one by the integer code in run().
 * Each code casts the untyped target to one specific class, so the caller must pair each code with
 * a matching target, or the cast throws ClassCastException.
 */
package app.exercise

import android.widget.Button
import com.google.android.material.motion.MaterialBackOrchestrator
import com.calrilia.allevik.R
import app.account.LoginTask
import app.settings2.SingingRangeFragment
import app.statistics.StatisticsFragment

/**
 * Runnable that performs one of several small tasks on [target], selected by [kind].
 */
class DispatchRunnable(val target: Any?, val kind: Int) : Runnable {

    /**
     * Used by code 20. It refreshes the pager's pages first and then clears the loading state.
     */
    private fun notifyAdapterChanged() {
        val fragment = target as StatisticsFragment
        fragment.pagerAdapter.notifyDataSetChanged()
        fragment.setLoading(false)
    }

    override fun run() {
        // A code with no branch, such as 1 or 21, makes run() do nothing.
        when (kind) {
            0 -> {
                (target as ExerciseTypeListFragment).requireActivity().invalidateOptionsMenu()
            }

            8 -> {
                (target as MaterialBackOrchestrator).startListeningForBackCallbacksWithPriorityOverlay()
            }

            14 -> {
                val loginActivity = (target as LoginTask).activity
                loginActivity.passwordField.setError("Username or password incorrect")
                loginActivity.passwordField.requestFocus()
            }

            18 -> {
                (target as SingingRangeFragment).tunerIndicator.invalidate()
            }

            19 -> {
                (target as Button).setBackgroundResource(R.drawable.answer_button_correct)
            }

            20 -> {
                notifyAdapterChanged()
            }
        }
    }
}
