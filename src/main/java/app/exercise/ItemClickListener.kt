/*
 * Handles a tap in a list by casting the owning fragment according to mode and acting on the
 * tapped position. Depending on mode, it opens a follow-on fragment on the back stack, starts an
 * exercise through the purchase-or-ad gate, asks before deleting a chord, or removes a note or
 * rest. Each mode assumes both the fragment's concrete type and how that fragment's list is laid
 * out. A wrong pairing fails at the cast.
 */
package app.exercise

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import purchase.PurchaseUtils
import app.exercise2.Exercise
import app.exercise4.ExerciseListFragment
import app.exercise4.ExerciseListItem
import app.learn.ExerciseEntry
import app.learn.LessonContent
import app.learn.LessonFragment
import app.learn.LessonsListFragment
import prefs.PreferencesUtils
import app.training2.createExercise
import display.DisplayUtils
import com.calrilia.allevik.AboutActivity
import com.calrilia.allevik.R
import allevik.data.ExerciseDatabase
import exercise.edit.ChordDeleteClickListener
import exercise.edit.ChordProgressionsFragment
import exercise.edit.RhythmExerciseEditFragment

/**
 * mode selects the branch in onItemClick and must match the class of fragment. In the final branch
 * that class is app.exercise4's ExerciseListFragment.
 */
class ItemClickListener(val fragment: Fragment, val mode: Int) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (mode) {
            0 -> {
                val exerciseListFragment: ExerciseTypeListFragment =
                    fragment as ExerciseTypeListFragment
                val trainingItem: ExerciseTypeListItem =
                    exerciseListFragment.itemList.get(position) as ExerciseTypeListItem
                val trainingType = trainingItem.trainingType

                // An item without a training type opens the store page instead of an exercise
                // list.
                if (trainingType == null) {
                    AboutActivity.openPlayStore(exerciseListFragment.getActivity())
                } else {
                    val context: FragmentActivity? = exerciseListFragment.getActivity()

                    val beginTransaction: FragmentTransaction
                    val newFragment: ExerciseListFragment =
                        ExerciseListFragment()

                    val bundle = Bundle()
                    bundle.putSerializable(
                        "PARAM_TRAINING_TYPE", trainingType
                    )
                    newFragment.setArguments(bundle)

                    // getActivity() is null once the fragment is detached, and the !! then throws.
                    beginTransaction = context!!.getSupportFragmentManager().beginTransaction()
                    beginTransaction
                        .replace(
                            R.id.main_fragment,
                            newFragment,
                            null
                        )
                    beginTransaction.addToBackStack(null)

                    beginTransaction.commit()

                    (Handler()).post(DispatchRunnable(exerciseListFragment, 0))
                }
            }

            1 -> {
                val lessonFragment: LessonsListFragment = fragment as LessonsListFragment
                val path = lessonFragment.activity
                val topic = lessonFragment.topic
                // The topic must be present in lessonsByTopic, or this throws. The tapped position
                // indexes that topic's lesson list directly.
                val lessonEntry = LessonContent.lessonsByTopic[topic]!!
                    .get(position)

                // Exercise entries resolve the stored exercise by its learn-mode id and go through
                // the purchase-or-ad gate instead of opening a lesson page.
                if (lessonEntry is ExerciseEntry) {
                    val db: ExerciseDatabase = ExerciseDatabase.getInstance(path)
                    val entity = db.findByLearnModeId(lessonEntry.exerciseId)

                    PurchaseUtils.maybePurchaseOrWatchAd(
                        path,
                        createExercise(entity)
                    )
                } else {
                    val lessonContentFragment: LessonFragment = LessonFragment()

                    // Populate lesson content params
                    val bundle: Bundle = Bundle()
                    bundle.putSerializable(
                        "SAVED_INSTANCE_LEARN_TOPIC", topic
                    )
                    // The opened LessonFragment receives the topic and the tapped position as the
                    // lesson index.
                    bundle.putInt("SAVED_INSTANCE_LEARN_LESSON", position)
                    lessonContentFragment.setArguments(bundle)

                    val beginTransaction: FragmentTransaction =
                        path!!.supportFragmentManager.beginTransaction()

                    beginTransaction
                        .replace(R.id.main_fragment, lessonContentFragment, null)

                    beginTransaction
                        .addToBackStack(null)
                    beginTransaction.commit()

                    // Mark lesson as read
                    val lessonKey = lessonEntry.key

                    val editor = path.getSharedPreferences(
                        PreferencesUtils.getPreferencesName(
                            path
                        ),
                        Context.MODE_PRIVATE
                    ).edit()

                    // For a topic key "scales" and lesson key "intro", the flag key becomes
                    // KEY_COURSE_LESSON_READ_scales_intro.
                    editor.putBoolean(
                        "KEY_COURSE_LESSON_READ_" + topic.key + "_" + lessonKey,
                        true
                    )

                    // apply writes the flag asynchronously, so the fragment transaction and this
                    // click handler do not wait on disk.
                    editor.apply()
                }
            }

            2 -> {
                val fragment2: exercise.ui.ExerciseListFragment =
                    fragment as exercise.ui.ExerciseListFragment

                // This list's rows are maps, and the exercise sits under "EXERCISE". A null value
                // is passed on to the gate as is.
                val exercise: Exercise? =
                    (fragment2.exerciseListView.getItemAtPosition(position) as Map<*, *>).get(
                        "EXERCISE"
                    ) as Exercise?
                PurchaseUtils.maybePurchaseOrWatchAd(
                    fragment2.activity, exercise
                )
            }

            3 -> {
                val baseScales: ChordProgressionsFragment =
                    fragment as ChordProgressionsFragment

                // Nothing is removed here. ChordDeleteClickListener receives the fragment and
                // position and acts only if the user confirms.
                DisplayUtils.showConfirmDialog(
                    baseScales.context,
                    "Confirm",
                    "Do you want to delete " + baseScales.chordLabels[position],
                    "Yes",
                    ChordDeleteClickListener(baseScales, position)
                )
            }

            4 -> {
                val fragment5: RhythmExerciseEditFragment =
                    fragment as RhythmExerciseEditFragment

                val notes = fragment5.notes

                // Positions cover the notes first, then the rests. With 3 notes, position 4
                // removes rests[1].
                if (position < notes.size) {
                    notes.removeAt(position)
                } else {
                    fragment5.rests.removeAt(position - notes.size)
                }

                // Rebuilds the displayed list so positions match the shortened notes and rests.
                fragment5.refreshItemList()
            }

            else -> {
                val listFragment = fragment as ExerciseListFragment

                val adapter = listFragment.exerciseListAdapter
                // A null item, or an item without an exercise, throws on the !! below.
                val listItem = adapter.getItem(position) as ExerciseListItem?
                val exercise = listItem?.exercise!!

                // requireActivity throws if the fragment is no longer attached.
                val activity = listFragment.requireActivity()
                PurchaseUtils.maybePurchaseOrWatchAd(activity, exercise)
            }
        }
    }
}
