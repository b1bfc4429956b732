/*
 * A title-less dialog for tonal exercise settings. It inflates three spinners, preselects each
 * from preferences and gives the OK and more-info buttons to TonalExercisesDialogClickListener,
 * which reads the spinners back when OK is tapped. listenToSpinners must be set before the view is
 * created; when it is false, the note-name listener is skipped and the note-name, minor-solfege
 * and more-info rows are hidden, leaving only the tonal center choice.
 */
package app.settings2

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.fragment.app.DialogFragment

import com.calrilia.allevik.R

import prefs.PreferencesUtils
import app.training2.getToneNamesMode

class TonalExercisesSettingsDialog : DialogFragment() {

    lateinit var spinnerNoteNames : Spinner
    lateinit var spinnerMinorScaleSolfege : Spinner
    lateinit var spinnerTonalCenterSound: Spinner
    lateinit var layoutMinorScaleSolfege : LinearLayout
    lateinit var layoutNoteNames : LinearLayout
    lateinit var btnMoreInfo : Button
    /**
     * Read only in onCreateView, so a change after the view is built has no effect on it.
     */
    var listenToSpinners: Boolean = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =   super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {


        val view = inflater.inflate(R.layout.settings_tonal_exercises, container)

        spinnerNoteNames = view.findViewById<Spinner>(R.id.spinnerNoteNames)!!
        spinnerMinorScaleSolfege = view.findViewById<Spinner>(R.id.spinnerMinorScaleSolfege)!!
        spinnerTonalCenterSound = view.findViewById<Spinner>(R.id.spinnerTonalCenterSound)!!
        layoutMinorScaleSolfege = view.findViewById<LinearLayout>(R.id.layoutMinorScaleSolfege)!!
        layoutNoteNames = view.findViewById<LinearLayout>(R.id.layoutNoteNames)!!
        btnMoreInfo = view.findViewById<Button>(R.id.btnMoreInfo)!!

        if (listenToSpinners) {
            // Attached before setSelection, so the selection made below reaches it and the
            // minor-solfege row's visibility matches the stored mode.
            spinnerNoteNames.onItemSelectedListener = SettingsItemSelectedListener(this, 0)
        }
        // The tone names mode is 1 or 2; the spinner positions are 0 and 1.
        spinnerNoteNames.setSelection(getToneNamesMode(requireContext()) - 1)
        // The solfege preference defaults to true, shown as position 0; a stored false selects
        // position 1.
        spinnerMinorScaleSolfege.setSelection(if (!PreferencesUtils.getPreferences(context).getBoolean(
                "KEY_SOLFEGE_MINOR_STARTS_AT_LA", true)) 1 else 0)
        // Going through TonalContextTypeOption makes a stored value outside the enum throw; the
        // default 0 selects the first row.
        val tonalContextValue = PreferencesUtils.getPreferences(context).getInt(
            "KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE", 0)
        spinnerTonalCenterSound.setSelection(TonalContextTypeOption.values()[tonalContextValue].ordinal)
        // Rows are hidden only after their spinners are preselected, so OK still saves the stored
        // values for them.
        if (!listenToSpinners) {
            layoutMinorScaleSolfege.visibility = View.GONE
            layoutNoteNames.visibility = View.GONE
            btnMoreInfo.visibility = View.GONE
        }

        view.findViewById<View>(R.id.btnOK)!!.setOnClickListener(TonalExercisesDialogClickListener(this, 0))
        btnMoreInfo.setOnClickListener(TonalExercisesDialogClickListener(this, 1))

        return view
    }

}
