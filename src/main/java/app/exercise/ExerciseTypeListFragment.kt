/*
 * Shows the exercises of one training group as a clickable list, and offers statistics and
 * settings through the options menu. On first creation, onCreate reads the group from the fragment
 * arguments; after recreation it reads the group from the saved state. onCreateView builds the
 * items for that group and hands them to an ExerciseItemAdapter. onSaveInstanceState writes the
 * group back under the same key, so the chosen group survives recreation.
 */
package app.exercise

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.calrilia.allevik.R
import com.calrilia.allevik.settings.SettingsActivity
import app.util2.AnalyticsTracker
import app.exercise2.ExerciseType
import java.util.ArrayList
import app.statistics.StatisticsFragment

/**
 * Fragment that shows a list of available exercises.
 */
class ExerciseTypeListFragment : Fragment() {
    /**
     * Assigned only in onCreateView, by the branch for the current group. If no branch matches,
     * reading it throws UninitializedPropertyAccessException.
     */
    lateinit var itemList: ArrayList<ExerciseTypeListItem>
    /**
     * Nullable because the view is found only in onCreateView. Later uses assert it with !!.
     */
    var listView: ListView? = null
    /**
     * Decides which items appear and the name logged for analytics. It is restored in onCreate and
     * saved in onSaveInstanceState.
     */
    var trainingGroup: TrainingGroup? = null

    /**
     * Resolves both strings through the hosting activity, so it can only be called while the
     * fragment is attached. The type may be null, as the last theory item shows.
     */
    fun createItem(type: ExerciseType?, titleId: Int, descrId: Int): ExerciseTypeListItem {
        return ExerciseTypeListItem(
            requireActivity().resources.getString(titleId),
            requireActivity().resources.getString(descrId),
            type
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, the framework never calls onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true)
        trainingGroup =
            if (savedInstanceState == null)
                // Missing arguments or a missing key give null here. After recreation, the branch
                // below reads the saved bundle under the same key.
                arguments?.getSerializable(SAVED_INSTANCE_TRAINING_GROUP) as TrainingGroup?
            else
                savedInstanceState.getSerializable(SAVED_INSTANCE_TRAINING_GROUP) as TrainingGroup?
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes any entries already in the menu before inflating, so only this fragment's items
        // show.
        menu.clear()
        inflater.inflate(R.menu.exercise_type_list_menu, menu)
    }

    /**
     * Creates the view containing the exercises.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.exercise_type_list_fragment, container, false)
        // Kept in the field so the adapter and the click listener can be attached after the items
        // are built.
        listView = rootView.findViewById(R.id.exercise_type_list_view)

        // Each group gets a fixed list of items in display order, and each item carries its
        // ExerciseType. A null group falls to the empty else branch.
        when (trainingGroup) {
            TrainingGroup.STANDARD -> {
                itemList = arrayListOf(
                    createItem(
                        ExerciseType.INTERVALS,
                        R.string.exercise_type_intervals_ident,
                        R.string.exercise_type_intervals_ident_descr
                    ),
                    createItem(
                        ExerciseType.CHORDS,
                        R.string.exercise_type_chords,
                        R.string.exercise_type_chords_descr
                    ),
                    createItem(
                        ExerciseType.SCALES,
                        R.string.exercise_type_scales,
                        R.string.exercise_type_scales_descr
                    ),
                    createItem(
                        ExerciseType.MELODIES,
                        R.string.exercise_type_melodies,
                        R.string.exercise_type_melodies_descr
                    ),
                    createItem(
                        ExerciseType.CHORD_INVERSIONS,
                        R.string.exercise_type_chord_inversions,
                        R.string.exercise_type_chord_inversions_descr
                    ),
                    createItem(
                        ExerciseType.CHORD_PROGRESSIONS,
                        R.string.exercise_type_chord_progressions,
                        R.string.exercise_type_chord_progressions_descr
                    ),
                )
            }

            TrainingGroup.SING -> {
                itemList = arrayListOf(
                    createItem(
                        ExerciseType.SING_INTERVAL,
                        R.string.exercise_type_sing_interval,
                        R.string.exercise_type_intervals_sing_descr
                    ),
                )
            }

            TrainingGroup.RHYTHM -> {
                itemList = arrayListOf(
                    createItem(
                        ExerciseType.RHYTHM_DICTATION,
                        R.string.exercise_type_rhythm_dictation,
                        R.string.exercise_type_rhythm_dictation_descr
                    ),
                )
            }

            // Four typed entries, followed by one final entry whose type is null and whose text
            // comes from the music theory app strings.
            TrainingGroup.THEORY -> {
                itemList = arrayListOf(
                    createItem(
                        ExerciseType.THEORY_INTERVAL_NUMBERS_IDENT,
                        R.string.exercise_type_theory_interval_numbers_ident,
                        R.string.exercise_type_theory_interval_numbers_ident_descr
                    ),
                    createItem(
                        ExerciseType.THEORY_INTERVALS_IDENT,
                        R.string.exercise_type_theory_intervals_ident,
                        R.string.exercise_type_theory_intervals_ident_descr
                    ),
                    createItem(
                        ExerciseType.THEORY_CHORDS_IDENT,
                        R.string.exercise_type_theory_chords_ident,
                        R.string.exercise_type_theory_chords_ident_descr
                    ),
                    createItem(
                        ExerciseType.THEORY_SCALES_IDENT,
                        R.string.exercise_type_theory_scales_ident,
                        R.string.exercise_type_theory_scales_ident_descr
                    ),
                    createItem(
                        null,
                        R.string.exercise_type_list_music_theory_app,
                        R.string.exercise_type_list_music_theory_app_desrc
                    )
                )

            }

            TrainingGroup.SOLFEGE -> {
                itemList = arrayListOf(
                    createItem(
                        ExerciseType.SOLFEGE_NOTE,
                        R.string.exercise_type_solfege_single_note_ident,
                        R.string.exercise_type_tonal_single_note_ident_descr
                    ),
                    createItem(
                        ExerciseType.SOLFEGE_MELODY,
                        R.string.exercise_type_solfege_melody,
                        R.string.exercise_type_tonal_simple_melodies_descr
                    ),
                    createItem(
                        ExerciseType.TONAL_MELODIES,
                        R.string.exercise_type_melodies_in_scale,
                        R.string.exercise_type_melodies_in_scale_descr
                    ),
                )
            }

            else -> {}
        }

        // Throws if itemList was never assigned, which happens when trainingGroup matched no
        // branch above.
        val adapter = ExerciseItemAdapter(requireContext(), itemList)
        listView!!.adapter = adapter
        // Item clicks go to an ItemClickListener that is given this fragment and code 0.
        listView!!.onItemClickListener = ItemClickListener(this, 0)
        return rootView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true for a handled item stops further handling of that item. Other items go to
        // the superclass.
        if (item.itemId == R.id.menuitem_Statistics) {
            StatisticsFragment.show2(this.activity)
            return true
        } else if (item.itemId == R.id.menuitem_Settings) {
            val i = Intent(activity, SettingsActivity::class.java)
            requireActivity().startActivity(i)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // The screen name joins a fixed prefix with the lowercased group name; for example, SING
        // gives ExerciseTypeListFragment_sing. The !! throws if the group is null.
        AnalyticsTracker.getInstance(context).logScreenView("ExerciseTypeListFragment_" + trainingGroup!!.name.lowercase())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Mirrors the restore branch in onCreate, which reads the group back under the same key.
        outState.putSerializable(SAVED_INSTANCE_TRAINING_GROUP, trainingGroup)
    }

    companion object Args {
        /**
         * One key serves both the fragment arguments and the saved instance state.
         */
        const val SAVED_INSTANCE_TRAINING_GROUP = "SAVED_INSTANCE_TRAINING_GROUP"
    }
}
