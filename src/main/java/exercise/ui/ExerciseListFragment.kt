/*
 * Lists the non-archived exercises of one group, ordered by OrdinalNr. The list is rebuilt in
 * onResume, not in onCreateView, so it is refreshed each time the screen comes back. Each row is
 * turned into an Exercise with createExercise and given a title, a subtitle and the score and date
 * of its latest result. The score is computed from that result's details.
 */
package exercise.ui

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import allevik.data.ExerciseDatabase
import app.exercise.ItemClickListener
import app.learn.LessonListAdapter
import app.training2.createExercise
import com.calrilia.allevik.dao.DBExerciseDao
import java.text.DateFormat

/**
 * The exercises of one course group (argument PARAM_EXERCISE_GROUP_ID), in their order, with the
 * score and date of each one's last session; a tap starts the exercise.
 */
class ExerciseListFragment : Fragment() {
    lateinit var exerciseListView: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        exerciseListView = ListView(requireContext())
        exerciseListView.onItemClickListener = ItemClickListener(this, 2)
        return exerciseListView
    }

    override fun onResume() {
        super.onResume()
        // The group id arrives as a serializable Long. Without it nothing is loaded, and the list
        // keeps its earlier adapter or none.
        val groupId = arguments?.getSerializable("PARAM_EXERCISE_GROUP_ID") as Long? ?: return
        val db = ExerciseDatabase.getInstance(requireContext())
        val query = db.exerciseDao.queryBuilder()
        query.where(DBExerciseDao.Properties.GroupId.eq(groupId))
        query.orderAsc(DBExerciseDao.Properties.OrdinalNr)
        val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
        val items = ArrayList<Map<String, Any?>>()
        for (row in query.list()) {
            // Archived rows are still returned by the query and are skipped here.
            if (row.archived == 1) {
                continue
            }
            val exercise = createExercise(row)
            val title: String?
            val subtitle: String?
            if (exercise.title.isNullOrEmpty()) {
                title = exercise.getShortName(requireContext(), false)
                subtitle = exercise.getLongName(requireContext(), false)
            } else {
                title = exercise.getLocalizedTitle(requireContext())
                subtitle = exercise.getDisplayName(requireContext())
            }
            // The last session's score: correct answers of all its details over all answers.
            val latest = db.getLatestResultForExercise(row.id)
            var score = ""
            if (latest != null) {
                var correct = 0
                var total = 0
                // Details of 3 correct and 1 incorrect, and of 5 correct and 1 incorrect, give
                // correct 8 and total 10, so "80%". Integer division rounds down, so 2 of 3 gives
                // "66%".
                for (detail in db.getResultDetails(latest)) {
                    correct += detail.correct
                    total += detail.correct + detail.incorrect
                }
                // A result with no details, or only zero counts, shows no score and avoids
                // dividing by zero.
                if (total > 0) {
                    score = "${correct * 100 / total}%"
                }
            }
            // With no result at all, both the score and the date stay empty strings.
            items.add(
                hashMapOf(
                    "EXERCISE" to exercise,
                    "DATA_KEY_TITLE" to Html.fromHtml(title ?: "", Html.FROM_HTML_MODE_LEGACY),
                    "DATA_KEY_SUBTITLE" to Html.fromHtml(subtitle ?: "", Html.FROM_HTML_MODE_LEGACY),
                    "DATA_KEY_LAST_SCORE" to score,
                    "DATA_KEY_LAST_DATE" to if (latest == null) "" else dateFormat.format(latest.date)
                )
            )
        }
        // A new adapter replaces the previous one on every resume.
        exerciseListView.adapter = LessonListAdapter(requireContext(), items, 2)
    }
}
