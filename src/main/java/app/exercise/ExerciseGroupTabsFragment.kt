/*
 * Shows exercise groups as tabs over a ViewPager2, with one page and one title per entry in
 * groupTitles. Tab titles come from DispatchAdapter, whose onConfigureTab reads groupTitles by tab
 * position. ExerciseTabListener saves the selected tab under "KEY_EXERCISE_GROUP_ACTIVE_TAB", and
 * onResume reads that key to reopen the same tab. onCreateView must run before onResume, because
 * it assigns the lateinit viewPager.
 */
package app.exercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import prefs.PreferencesUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.calrilia.allevik.R

class ExerciseGroupTabsFragment : Fragment() {

    /**
     * Indexed by tab position, so page count and tab titles stay matched only while this array
     * drives both.
     */
    val groupTitles = intArrayOf(
        R.string.exercise_type_group_standard,
        R.string.exercise_type_group_rhythm,
        R.string.exercise_type_group_solfege,
        R.string.exercise_type_group_sing,
        R.string.exercise_type_group_theory
    )

    lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.exercise_group_tabs_fragment, container, false)
        val tabLayout = view.findViewById<TabLayout>(R.id.exerciseGroupTabLayout)!!
        viewPager = view.findViewById<ViewPager2>(R.id.exerciseGroupPager)!!

        val adapter = ExerciseGroupAdapter(this)
        // One page per exercise group
        adapter.pageCount = groupTitles.size
        viewPager.adapter = adapter

        // The mediator gets DispatchAdapter with kind 0, and its onConfigureTab runs whatever the
        // kind. It casts the target back to this fragment to look up the title.
        TabLayoutMediator(tabLayout, viewPager, true, false, DispatchAdapter(this, 0)).attach()

        tabLayout.addOnTabSelectedListener(ExerciseTabListener(this))
		
        return view
    }

    override fun onResume() {
        super.onResume()
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
		actionBar?.setTitle(R.string.exercise_type_title)
        actionBar?.setSubtitle(null)
		val prefs = PreferencesUtils.getPreferences(activity)
        val savedPos = prefs.getInt("KEY_EXERCISE_GROUP_ACTIVE_TAB", 0)
        // Defaults to tab 0 when nothing is saved. Passing false jumps straight to the page
        // without animating.
        viewPager.setCurrentItem(savedPos, false)
    }
}
