/*
 * Shows the start screen for one exercise and lets the user set the question count, input method
 * and tonal center before starting. onCreateDialog gets the exercise id and training type from
 * saved state or the fragment arguments, loads the exercise, and binds the views. It then shows or
 * hides each section depending on whether the exercise already fixes that setting. onResume fills
 * the bound views from preferences, so it relies on onCreateDialog having run first.
 * onSaveInstanceState writes the same "exid" and "tft" keys that onCreateDialog reads back.
 */
package app.training

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment

import arrays.ArrayUtils
import app.exercise2.Exercise
import app.exercise2.ExerciseType
import app.exercise3.MelodyExercise2
import app.exercise3.MelodyExercise3
import app.exercise3.NoteExercise
import app.listeners.ClickDispatcher
import prefs.PreferencesUtils
import app.settings.InputMethod
import app.training2.loadExercise
import app.util.AppUtils

import com.calrilia.allevik.R

/**
 * Callers must supply arguments holding a Long under "exid" and a serializable TrainingType under
 * "tft", or the first onCreateDialog fails.
 */
class ExerciseStartDialog : DialogFragment() {

    /**
     * Every lateinit field is assigned in onCreateDialog, and onResume reads them afterwards;
     * touching one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var exercise: Exercise
    lateinit var lblCaption: TextView
    lateinit var lblExerciseDescr: TextView
    lateinit var editTextQuestions: EditText
    lateinit var chkUnlimitedQuestions: CheckBox
    lateinit var radioInputMethodPiano: RadioButton
    lateinit var radioInputMethodButtons: RadioButton
    lateinit var layoutQuestionCount: LinearLayout
    lateinit var lblQuestionCount: TextView
    lateinit var spinnerTonalCenterSound: Spinner
    lateinit var trainingFragmentType: TrainingType

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Saved state takes priority over the arguments because it uses the same keys; the !!
        // means an id that loads no exercise throws instead of showing an empty dialog.
        if (savedInstanceState != null) {
            val exerciseId = savedInstanceState.getLong("exid")
            exercise = loadExercise(requireContext(), exerciseId)!!
            trainingFragmentType = savedInstanceState.getSerializable("tft") as TrainingType
        } else {
            val exerciseId = this.requireArguments().getLong("exid")
            exercise = loadExercise(requireContext(), exerciseId)!!
            trainingFragmentType = requireArguments().getSerializable("tft") as TrainingType
        }

        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater

        // A null parent is passed because the AlertDialog provides the container through setView
        // below.
        @SuppressLint("InflateParams") val root = inflater.inflate(R.layout.exercise_start_dialog, null)
        lblCaption = ViewCompat.requireViewById(root, R.id.lblCaption)
        lblExerciseDescr = ViewCompat.requireViewById(root, R.id.lblExerciseDescr)
        editTextQuestions = ViewCompat.requireViewById(root, R.id.editTextQuestionCount)
        lblQuestionCount = ViewCompat.requireViewById(root, R.id.lblQuestionCount)
        layoutQuestionCount = ViewCompat.requireViewById(root, R.id.layoutQuestionCount)
        chkUnlimitedQuestions = ViewCompat.requireViewById(root, R.id.chkUnlimitedQuestions)
        radioInputMethodPiano = ViewCompat.requireViewById(root, R.id.radioInputMethodPiano)
        radioInputMethodButtons = ViewCompat.requireViewById(root, R.id.radioInputMethodButtons)
        // The listener is attached before onResume sets isChecked, so a restored "unlimited" value
        // also disables the count field.
        chkUnlimitedQuestions.setOnCheckedChangeListener { compoundButton: CompoundButton?, b: Boolean -> editTextQuestions.setEnabled(!b) }

        // The caption is replaced only for an exercise of the day; otherwise the layout's own
        // caption text stays.
        if (exercise.exerciseOfTheDay != null) lblCaption.text = exercise.type.loadName(requireContext())
        if (exercise.exerciseOfTheDay == null) lblExerciseDescr.visibility =
            View.GONE
        else {
            lblExerciseDescr.visibility = View.VISIBLE
            // With a null or empty title the text becomes the short name, a line break, then the
            // long name; any non-empty title uses the localized title instead.
            if (exercise.title == null || exercise.title!!.isEmpty()) {

                val short = exercise.getShortName(requireContext(), true)
                val long = exercise.getLongName(requireContext(), false)
                lblExerciseDescr.text = short + "\n" + long

            } else lblExerciseDescr.text =
                exercise.getLocalizedTitle(requireContext())
        }
        // the tonal center sound can only be picked when the exercise does not fix one
        var tonalExercise = false
        // NoteExercise and MelodyExercise2 count as tonal only when tonalCenterType is null,
        // MelodyExercise3 always counts, and any other class never does.
        if (exercise is NoteExercise) tonalExercise = (exercise as NoteExercise).tonalCenterType == null
        else if (exercise is MelodyExercise2) tonalExercise = (exercise as MelodyExercise2).tonalCenterType == null
        else if (exercise is MelodyExercise3) tonalExercise = true
        val lblTonalCenter = ViewCompat.requireViewById<TextView>(root, R.id.lblTonalCenter)
        spinnerTonalCenterSound = ViewCompat.requireViewById(root, R.id.spinnerTonalCenterSound)
        if (tonalExercise) {
            lblTonalCenter.visibility = View.VISIBLE
            spinnerTonalCenterSound.visibility = View.VISIBLE
        } else {
            lblTonalCenter.visibility = View.GONE
            spinnerTonalCenterSound.visibility = View.GONE
        }

        val lblInputMethod = ViewCompat.requireViewById<TextView>(root, R.id.lblInputMethod)
        val radioGroupInputMethod = ViewCompat.requireViewById<RadioGroup>(root, R.id.radioGroupInputMethod)
        // The selector appears only when the instrument count is not exactly 1 and no input method
        // is fixed, e.g. 2 instruments with a null inputMethod shows it.
        if (exercise.type.instruments.size != 1) {
            if (exercise.inputMethod == null) {
                lblInputMethod.visibility = View.VISIBLE
                radioGroupInputMethod.visibility = View.VISIBLE
            } else {
                lblInputMethod.visibility = View.GONE
                radioGroupInputMethod.visibility = View.GONE
            }
        } else {
            lblInputMethod.visibility = View.GONE
            radioGroupInputMethod.visibility = View.GONE
        }

        // a fixed question count hides the question count input
        val questionCountVisibility = if (exercise.questionCount == null) View.VISIBLE else View.GONE
        lblQuestionCount.visibility = questionCountVisibility
        layoutQuestionCount.visibility = questionCountVisibility

        // Start clicks are forwarded to a ClickDispatcher built with this fragment and the code
        // 10; the builder sets no positive or negative buttons.
        ViewCompat.requireViewById<Button>(root, R.id.btnStartExercise).setOnClickListener(
            ClickDispatcher(
                this,
                10
            )
        )
        builder.setView(root)
        return builder.create()
    }

    override fun onResume() {
        super.onResume()

        val exerciseType = exercise.type

        // Preferences are read on every resume, so a count typed in earlier is replaced by the
        // stored value, 20 when none is stored.
        val questionCount = PreferencesUtils.getPreferences(context).getInt("rounds_count", 20)
        editTextQuestions.setText(questionCount.toString())

        chkUnlimitedQuestions.isChecked = PreferencesUtils.getPreferences(context).getBoolean("unlimited_roundS_count", false)

        // A stored value other than PIANO, including null, checks the buttons option.
        if (exerciseType.instruments.size > 1) {
            var inputMethod = AppUtils.loadInputMethod(requireContext(), exerciseType)
            if (inputMethod === InputMethod.PIANO) radioInputMethodPiano.isChecked = true
            else radioInputMethodButtons.isChecked = true
        }
        // Only these three types get a spinner selection; every other type returns here with the
        // spinner left at its default.
        if (!(exerciseType === ExerciseType.SOLFEGE_NOTE || exerciseType === ExerciseType.SOLFEGE_MELODY || exerciseType === ExerciseType.TONAL_MELODIES)) return

        // The stored setting is an index into the array from ArrayUtils.values(5); an index past
        // its end throws, and the chosen value's ordinal gives the spinner position.
        var tonalCenterSound = PreferencesUtils.getPreferences(context).getInt("KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE", 0)
        var tonalCenterSounds: IntArray = ArrayUtils.values(5)
        var tonalCenterSoundName = tonalCenterSounds[tonalCenterSound]
        spinnerTonalCenterSound.setSelection(ArrayUtils.ordinal(tonalCenterSoundName))

    }

    /**
     * These keys must match the ones read at the top of onCreateDialog so a recreated dialog
     * reloads the same exercise.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong("exid", exercise.exerciseId)
        outState.putSerializable("tft", trainingFragmentType)
        super.onSaveInstanceState(outState)
    }


}
