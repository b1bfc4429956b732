package app.exercise

import android.app.Activity
import app.account.RegisterTask
import app.callback.TaskCallback
import androidx.core.app.ActivityCompat
import app.statistics.StatisticsFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * One adapter stands in for many single-method callbacks. Where a method branches, kind picks the
 * branch and the type target is cast to. A target that does not match its kind throws
 * ClassCastException. Methods without a branch ignore kind.
 */
class DispatchAdapter(val target: Any, val kind: Int) : TabLayoutMediator.TabConfigurationStrategy, TaskCallback {
    override fun apply() {
        // Kind 18 finishes the activity and kind 27 refreshes the statistics once they are loaded.
        // Every other kind asks for microphone permission with request code 1.
        when (kind) {
            18 -> (target as RegisterTask).activity.finish()
            27 -> (target as StatisticsFragment).requireActivity().runOnUiThread(DispatchRunnable(target, 20))
            else -> ActivityCompat.requestPermissions(
    target as Activity,
    arrayOf(android.Manifest.permission.RECORD_AUDIO),
    1
  )
        }
    }
    /**
     * position must be less than groupTitles.size. The fragment sets the page count to that size.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val fragment = target as ExerciseGroupTabsFragment
        // Tab title is a string resource id
        tab.setText(fragment.groupTitles[position])
    }
}
