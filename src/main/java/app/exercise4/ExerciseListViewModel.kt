/*
 * Holds the rows and training type for the exercise list; rows are published through mutableItems
 * and read through the read-only items. refresh launches RefreshFunction in viewModelScope, which
 * is cancelled when the view model is cleared.
 */
package app.exercise4

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import a4.RefreshFunction
import app.exercise2.Exercise
import app.exercise2.ExerciseType
import kotlinx.coroutines.launch

class ExerciseListViewModel : ViewModel() {
    val mutableItems: MutableLiveData<List<ExerciseListItem>> = MutableLiveData()
    val items: LiveData<List<ExerciseListItem>> = mutableItems

    var trainingType: ExerciseType? = null

    fun refresh(context: Context) {
        viewModelScope.launch(block = RefreshFunction(context, this))
    }

    /**
     * Archives the exercises, then refreshes the list and flags the change for syncing.
     */
    suspend fun archiveExercises(exercises: List<Exercise>, context: Context) {
        // The job runs inline in the calling coroutine and ignores the scope it is given.
        ArchiveExercisesJob(exercises, context, this).invoke(viewModelScope)
    }

}
