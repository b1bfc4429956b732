/*
 * Builds the rows of the exercise list for the view model's training type and posts them to the
 * view model. One pass over the exercises reads each one's results from the database and fills
 * three maps: last session date, last session score and number of sessions. The map that matches
 * the stored sort type is handed to SortComparator, together with the stored ascending setting.
 * The sorted exercises are then turned into list items that show the same last score and date.
 */
package a4

import android.content.Context
import android.text.Html
import allevik.data.ExerciseDatabase
import app.exercise2.Exercise
import app.exercise4.ExerciseListItem
import app.exercise4.ExerciseListViewModel
import app.exercise4.SortComparator
import app.training2.createExercise
import com.calrilia.allevik.dao.DBExercise
import com.calrilia.allevik.dao.DBExerciseResult
import com.calrilia.allevik.dao.DBExerciseResultDetail
import kotlinx.coroutines.CoroutineScope
import purchase.PurchaseUtils
import java.text.DateFormat
import java.util.Date

/**
 * Builds the rows of the exercise list of the view model's type from the database, sorted by the
 * stored sort settings, and posts them to the view model.
 */
class RefreshFunction(val context: Context, val viewModel: ExerciseListViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val db = ExerciseDatabase.getInstance(context)
        val sortType = PurchaseUtils.getExerciseListSortType(context)
        // Each row is turned into an Exercise, so the three maps below and the comparator are
        // keyed by these objects.
        val exercises = db.queryExercises(viewModel.trainingType, false, false, false)
            .map { createExercise(it as DBExercise) }

        val lastDates = HashMap<Exercise, Date?>()
        val lastScores = HashMap<Exercise, Int?>()
        val sessionCounts = HashMap<Exercise, Int>()
        for (exercise in exercises) {
            val results = db.getResultsForExercise(exercise.exerciseId)
            // The session count is simply the number of stored results for the exercise.
            sessionCounts[exercise] = results.size
            val latest = db.getLatestResultForExercise(exercise.exerciseId) as DBExerciseResult?
            lastDates[exercise] = latest?.date
            // With no latest result, the score stays null and the row later shows an empty score
            // text.
            lastScores[exercise] = if (latest == null) null else scoreOf(db, latest)
        }

        // Sort type 2 compares dates, 3 scores, 4 session counts; 1 needs no values.
        val values: HashMap<*, *> = when (sortType) {
            2 -> lastDates
            3 -> lastScores
            4 -> sessionCounts
            else -> HashMap<Exercise, Any>()
        }
        val sorted = exercises.sortedWith(
            SortComparator(sortType, values, context, PurchaseUtils.isExerciseListSortAscending(context))
                    as Comparator<Exercise>
        )

        val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
        // The date format is created once, outside the loop, and reused for every row.
        val items = sorted.map { exercise ->
            val title: String?
            val subtitle: String?
            if (exercise.title.isNullOrEmpty()) {
                title = exercise.getShortName(context, false)
                subtitle = exercise.getLongName(context, false)
            } else {
                title = exercise.getLocalizedTitle(context)
                subtitle = exercise.getDisplayName(context)
            }
            val score = lastScores[exercise]
            val date = lastDates[exercise]
            ExerciseListItem(
                exercise,
                if (title == null) null else Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY),
                if (subtitle == null) null else Html.fromHtml(subtitle, Html.FROM_HTML_MODE_LEGACY),
                // No exercise carries a lock of its own (see PurchaseUtils.maybePurchaseOrWatchAd).
                false,
                if (score == null) "" else "$score%",
                if (date == null) "" else dateFormat.format(date)
            )
        }
        // postValue hands the list to LiveData, which delivers it on the main thread.
        viewModel.mutableItems.postValue(items)
    }

    /**
     * Success rate of one session in percent: correct answers of all its details over all answers.
     */
    private fun scoreOf(db: ExerciseDatabase, result: DBExerciseResult): Int? {
        // Correct answers are summed over every detail of the session, and so are all answers,
        // correct or not.
        var correct = 0
        var total = 0
        for (detail in db.getResultDetails(result)) {
            detail as DBExerciseResultDetail
            correct += detail.correct
            total += detail.correct + detail.incorrect
        }
        // Integer division rounds down: 7 correct and 3 incorrect give 70, and 2 of 3 give 66. A
        // session with no answers gives null, not zero, so the row shows no score.
        return if (total == 0) null else correct * 100 / total
    }
}
