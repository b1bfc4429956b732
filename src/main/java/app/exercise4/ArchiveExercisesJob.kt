/*
 * Implemented as a suspend function type so it can be invoked with a coroutine scope, which the
 * body does not use. Every listed exercise is first looked up by id, then each row is marked
 * archived, stamped with the current time and saved.
 */
package app.exercise4

import android.content.Context
import app.exercise2.Exercise
import com.calrilia.allevik.dao.DBExercise
import allevik.data.ExerciseDatabase
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import sync.SyncWorker

// Archives the given exercises, refreshes the list and flags the change for syncing.
class ArchiveExercisesJob(val exercises: List<Exercise>, val context: Context, val viewModel: ExerciseListViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val dbExercisesToArchive: MutableList<DBExercise> = exercises.map { exercise ->
            ExerciseDatabase.getInstance(context)
                .getExerciseById(exercise.exerciseId.toLong())
        }.toMutableList()
        dbExercisesToArchive.forEach { exercise ->
            exercise.archived = 1;
            exercise.lastUpdateDate = Date().time
            ExerciseDatabase.getInstance(context).updateExercise(exercise)
        }
        viewModel.refresh(context)
        // Nothing is flagged when no SyncWorker instance exists.
        SyncWorker.instance?.wakeUp = true
    }
}
