package daily

import android.os.AsyncTask
import androidx.fragment.app.FragmentActivity
import allevik.data.ExerciseDatabase
import app.exercise2.Exercise
import app.training2.createExercise
import com.calrilia.allevik.dao.DBExercise
import java.util.Random

/**
 * Picks the exercise of the day: a copy of a random standard exercise (not custom, archived, from a
 * course or of a day before), stored with ExerciseOfTheDay set to date (yyyyMMdd), which Home
 * finds and reuses for the rest of that day.
 */
class ExerciseOfTheDayTask : AsyncTask<Void?, Void?, Exercise?>() {
    var activity: FragmentActivity? = null
    var date: String? = null

    /** Set once the exercise is stored; Home polls it from another thread. */
    @Volatile
    var exercise: Exercise? = null

    override fun doInBackground(vararg params: Void?): Exercise? {
        val context = activity ?: return null
        val db = ExerciseDatabase.getInstance(context)
        val candidates = db.queryExercises(null, false, false, false).filter { it.custom == 0 }
        if (candidates.isEmpty()) {
            return null
        }
        val source = candidates[Random().nextInt(candidates.size)]
        val dayExercise = DBExercise(
            null, source.title, source.trainingType, source.custom, source.params, source.difficulty,
            source.playMode, source.playModeParams, source.favorite, date, null, System.currentTimeMillis(),
            source.archived, source.courseId, source.learnModeId, source.ordinalNr, source.groupId,
            source.questionCount, source.inputMethod, source.tempo, source.range
        )
        db.insertExercise(dayExercise)
        val created = createExercise(dayExercise)
        exercise = created
        return created
    }
}
