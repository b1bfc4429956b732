/*
 * Supplies one tab page per TrainingGroup: createFragment builds a list fragment whose arguments
 * carry the group at that position.
 */
package app.exercise

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages of the group tabs: one ExerciseTypeListFragment per TrainingGroup.
 */
class ExerciseGroupAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * Starts at 0, showing no pages; values above five would index past TrainingGroup.values() in
     * createFragment.
     */
    var pageCount: Int = 0

    override fun getItemCount(): Int = pageCount

    override fun createFragment(position: Int): Fragment {
        val fragment = ExerciseTypeListFragment()
        val bundle = Bundle()
        bundle.putSerializable(ExerciseTypeListFragment.SAVED_INSTANCE_TRAINING_GROUP, TrainingGroup.values()[position])
        fragment.arguments = bundle
        return fragment
    }
}
