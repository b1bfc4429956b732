/*
 * Lists the groups of the current course in a ListView built in code, with no layout. Each time
 * the view is created, the groups are read from ExerciseDatabase into groupItems, which
 * LessonListAdapter shows with 1 and SongItemClickListener handles with 2. On each resume, the
 * action bar title is set to the course name.
 */
package exercise.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import allevik.data.ExerciseDatabase
import app.account.AccountManager
import app.learn.LessonListAdapter
import app.songs.SongItemClickListener

/**
 * The groups of the joined course, opened from Home's class button; a tap opens the group's
 * exercises.
 */
class ExerciseGroupListFragment : Fragment() {
    /** One map per group: DATA_KEY_TITLE, DATA_KEY_DESCR and DATA_KEY_GROUP_ID (Long). */
    @JvmField
    val groupItems = ArrayList<Map<String, Any?>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Cleared first so that recreating the view does not append the groups a second time.
        groupItems.clear()
        for (group in ExerciseDatabase.getInstance(requireContext()).getCourseGroups()) {
            groupItems.add(
                hashMapOf(
                    "DATA_KEY_TITLE" to group.title,
                    "DATA_KEY_DESCR" to group.description,
                    "DATA_KEY_GROUP_ID" to group.id
                )
            )
        }
        val listView = ListView(requireContext())
        // The adapter holds groupItems itself, so the list must be filled before this point.
        listView.adapter = LessonListAdapter(requireContext(), groupItems, 1)
        listView.onItemClickListener = SongItemClickListener(this, 2)
        return listView
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity?)?.supportActionBar?.title = AccountManager.getCourseName(requireContext())
    }
}
