/*
 * Lists the exercises of one training type, with options for statistics, sorting, settings and
 * help, and a long-press menu to edit, delete or duplicate. The type is read from the fragment
 * arguments once and kept in the view model, which survives recreation. onCreateView binds the
 * list and add button that onViewCreated and the menus rely on; each onResume asks the view model
 * to refresh, and its LiveData then rebuilds the adapter. Theory types are read-only: the add
 * button is hidden and context actions only show a notice.
 */
package app.exercise4

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.exercise.ExerciseItemAdapter
import app.exercise.ItemClickListener
import app.exercise2.Exercise
import app.exercise2.ExerciseType
import app.listeners.HelpFragment
import app.settings.DialogClickListener2
import app.settings2.FirstRunSettingsDialog
import app.settings2.LocaleClickListener
import app.statistics.StatisticsFragment
import app.training2.getToneNamesMode
import app.util2.AnalyticsTracker
import app.util2.FunctionObserver
import com.calrilia.allevik.R
import com.calrilia.allevik.exerciseedit.ExerciseEditActivity
import com.calrilia.allevik.inappbilling.UpgradeActivity
import com.calrilia.allevik.settings.SettingsActivity
import allevik.data.ExerciseDatabase
import androidx.appcompat.app.ActionBar
import purchase.PurchaseUtils
import prefs.PreferencesUtils
import display.DisplayUtils
import java.util.Locale

class ExerciseListFragment : Fragment() {

    /**
     * Obtained with viewModels(), so it is scoped to this fragment and keeps trainingType and
     * items across configuration changes.
     */
    val viewModel: ExerciseListViewModel by viewModels()
    /**
     * Set only by onExercisesFetched, which replaces it with a new adapter each time the item list
     * changes.
     */
    lateinit var exerciseListAdapter: ExerciseItemAdapter
    lateinit var exerciseListView: ListView
    lateinit var addButton: ImageButton

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {


        // Clearing first drops any items already in the menu, so only this fragment's inflated
        // items remain.
        menu.clear()
        inflater.inflate(R.menu.exercise_list_menu, menu)
        val menuItemHelp = menu.findItem(R.id.menuitem_Help)
        // Help is visible only for the two solfege types.
        menuItemHelp.isVisible =
            viewModel.trainingType === ExerciseType.SOLFEGE_MELODY || viewModel.trainingType === ExerciseType.SOLFEGE_NOTE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.menuitem_Statistics) {
            StatisticsFragment.show2(activity)
            return true
        } else if (item.itemId == R.id.menuitem_sorting) {
            val fragmentManager = activity!!.supportFragmentManager
            val sortDialog = ExerciseSortDialogFragment()
            sortDialog.listener = viewModel
            sortDialog.show(fragmentManager, "exerciseListSortDialog")
            return true
        } else if (item.itemId == R.id.menuitem_Settings) {
            requireActivity().invalidateOptionsMenu()
            val intent = Intent(activity, SettingsActivity::class.java)
            requireActivity().startActivity(intent)
            return true
        } else if (item.itemId == R.id.menuitem_Help) {
            val activity = requireActivity()
            // The help screen replaces main_fragment and goes on the back stack, so Back returns
            // to this list.
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.main_fragment, HelpFragment())
                .addToBackStack(null)
                .commit()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The argument is read only while the view model has no type, so a type kept across
        // recreation is not overwritten; a missing argument makes the non-null cast throw.
        if (viewModel.trainingType == null) {
            viewModel.trainingType =
                arguments?.getSerializable(PARAM_TRAINING_TYPE) as ExerciseType
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.exercise_list_fragment, container, false)
        exerciseListView = view.findViewById<View>(R.id.exercise_list_fragment_list) as ListView
        addButton =
            view.findViewById<View>(R.id.exercise_list_fragment_add_button) as ImageButton
        // Registering the list makes a long press on a row open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(exerciseListView)
        addButton.setOnClickListener(ExerciseListButtonListener(this, 0))

        // Theory types cannot be added to, so the add button is removed from the layout.
        if (viewModel.trainingType in listOf(
                ExerciseType.THEORY_SCALES_IDENT, ExerciseType.THEORY_CHORDS_IDENT, ExerciseType.THEORY_INTERVALS_IDENT,
                ExerciseType.THEORY_INTERVAL_NUMBERS_IDENT)) {
            addButton.visibility = View.GONE
        }
        return view
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {

        super.onCreateContextMenu(menu, v, menuInfo)
        if (v.id == R.id.exercise_list_fragment_list) {
            // Item ids 0, 1 and 2 are what onContextItemSelected matches for edit, delete and
            // duplicate.
            menu.add(0, 0, 0, resources.getString(R.string.general_edit))
            menu.add(0, 1, 1, resources.getString(R.string.general_delete))
            menu.add(0, 2, 2, resources.getString(R.string.exercise_list_context_menu_duplicate))
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {

        // The theory check comes before the selected row is read, so no context action reaches a
        // theory exercise.
        if (viewModel.trainingType in listOf(ExerciseType.THEORY_SCALES_IDENT, ExerciseType.THEORY_CHORDS_IDENT, ExerciseType.THEORY_INTERVALS_IDENT,
                ExerciseType.THEORY_INTERVAL_NUMBERS_IDENT)) {
            DisplayUtils.showMessageDialog(context, null, "Theory exercises can not be added, deleted or edited.", "OK", null)
            return true
        }

        // The menu info's position is the pressed row, looked up in the current adapter.
        val menuInfo: AdapterView.AdapterContextMenuInfo = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val listAdapterItem = exerciseListAdapter.getItem(menuInfo.position) as ExerciseListItem?
        val exercise: Exercise = listAdapterItem?.exercise!!
        val isExerciseCustom =
            exercise.custom
        when (item.itemId) {
            0    -> {
                // Edit and delete send a free user to upgrade only when the exercise's custom
                // value is 0; exercises with any other value stay editable.
                if (!PurchaseUtils.isPremium(context) && isExerciseCustom == 0) {
                    UpgradeActivity.start(requireActivity())
                    return true
                }
                ExerciseEditActivity.launch(activity, viewModel.trainingType, exercise, false)
                return true
            }
            1    -> {
                if (!PurchaseUtils.isPremium(context) && isExerciseCustom == 0) {
                    UpgradeActivity.start(requireActivity())
                    return true
                }
                // Nothing is deleted here; only the Yes button's listener receives the fragment
                // and the exercise, while No uses a separate listener.
                val dialog: AlertDialog =
                    AlertDialog.Builder(activity)
                        .setPositiveButton(resources.getString(R.string.general_yes),
                            DialogClickListener2(this, exercise, 3)).
                        setNegativeButton(resources.getString(R.string.general_no), LocaleClickListener(1))
                        .setMessage(resources.getString(R.string.exercise_list_screen_delete_dialog_msg)).create()
                dialog.show()
                return true
            }
            2    -> {
                // Duplicate is gated like the add button, by the count of custom exercises of this
                // type, not by the selected exercise's own value.
                if (!PurchaseUtils.isPremium(context) && ExerciseDatabase.getInstance(context).
                                countCustomExercises(viewModel.trainingType) > 0) {
                    UpgradeActivity.start(requireActivity())
                    return true
                }
                // Same call as edit except that the last argument is true.
                ExerciseEditActivity.launch(activity, viewModel.trainingType, exercise, true)
                return true
            }
            else -> return true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // onExercisesFetched never touches a ListView from an old view.
        viewModel.items.observe(viewLifecycleOwner, FunctionObserver(this::onExercisesFetched, 1))
        exerciseListView.onItemClickListener =
            ItemClickListener(this, 5)
    }

    /**
     * Each delivery builds a new adapter over a mutable copy of the list, so context-menu
     * positions always index the latest rows.
     */
    private fun onExercisesFetched(exerciseItems: List<ExerciseListItem>) {


        exerciseListAdapter = ExerciseItemAdapter(requireContext(),
            exerciseItems.toMutableList())
        exerciseListView.adapter = exerciseListAdapter
    }

    override fun onResume() {

        super.onResume()
        // The screen name ends in the lower-case type name, e.g. SOLFEGE_NOTE gives
        // ExerciseListFragment_solfege_note; with no type it ends in null.
        AnalyticsTracker.getInstance(context).
        logScreenView("ExerciseListFragment_" + viewModel.trainingType?.name?.lowercase(Locale.ENGLISH))
        requireActivity().title = requireActivity().resources.getString(R.string.exercise_list_title)
        if (activity is AppCompatActivity) {
            val actionBar: ActionBar? = (activity as AppCompatActivity).supportActionBar
            // The subtitle is set only when the host is an AppCompatActivity that has an action
            // bar.
            actionBar?.setSubtitle(viewModel.trainingType?.loadName(activity))
        }
        if (viewModel.trainingType == ExerciseType.SOLFEGE_MELODY || viewModel.trainingType == ExerciseType.SOLFEGE_NOTE) {
            //show dialog: have you tried new tonal exercises?
            val context: Context = requireActivity()
            // The dialog shows only while the stored flag is false and getToneNamesMode returns 1;
            // its confirm callback is listener action 1, which sets the flag, so after one
            // confirmation it stops appearing.
            if (!context.getSharedPreferences(PreferencesUtils.getPreferencesName(context), 0)
                    .getBoolean("KEY_TONAL_EXERCISES_INFO_SHOWED", false) && getToneNamesMode(context) == 1) {
                val confirmedCallback = ExerciseListButtonListener(this, 1)
                val fragmentManager = activity!!.supportFragmentManager
                val dfrag = FirstRunSettingsDialog()
                dfrag.dialogConfirmedCallback = confirmedCallback
                dfrag.setTargetFragment(this, 0)
                dfrag.show(fragmentManager, "TonalExercisesSettingsFirstRunDialogFragment")
            }
        }
        // Refreshing on every resume reloads the list when returning from the editor, settings or
        // upgrade screens.
        viewModel.refresh(requireContext())
    }

    /**
     * PARAM_TRAINING_TYPE names the serialized ExerciseType that onCreate reads from the
     * arguments.
     */
    companion object {

        //fragment argument keys
        const val PARAM_TRAINING_TYPE = "PARAM_TRAINING_TYPE"
    }
}
