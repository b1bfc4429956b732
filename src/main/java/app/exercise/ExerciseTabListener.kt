/*
 * Stores the position of each newly selected tab in preferences, so ExerciseGroupTabsFragment can
 * restore it on resume. Reselecting or unselecting a tab stores nothing.
 */
package app.exercise

import prefs.PreferencesUtils
import com.google.android.material.tabs.TabLayout

class ExerciseTabListener(val fragment: ExerciseGroupTabsFragment) : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab) {}
    override fun onTabSelected(tab: TabLayout.Tab) {
        val position = tab.position
        val prefs = PreferencesUtils.getPreferences(fragment.activity)
        val editor = prefs.edit()
        editor.putInt("KEY_EXERCISE_GROUP_ACTIVE_TAB", position)
        // Writes the preference asynchronously, without blocking the UI thread.
        editor.apply()
    }
    override fun onTabUnselected(tab: TabLayout.Tab) {}
}
