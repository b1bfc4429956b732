/*
 * Shows a title-less first-run dialog with two buttons, each wired to a
 * FirstRunDialogClickListener that saves a tone-name choice and then calls
 * dialogConfirmedCallback. The caller must set dialogConfirmedCallback before either button is
 * tapped, or the listener throws on the unset lateinit.
 */
package app.settings2

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.calrilia.allevik.R

import app.exercise4.ExerciseListButtonListener

class FirstRunSettingsDialog : DialogFragment() {

    /**
     * Not assigned in this class; the click listener invokes it after dismissing.
     */
    lateinit var dialogConfirmedCallback: ExerciseListButtonListener
    lateinit var btnNumbers : Button
    lateinit var btnMovableDo : Button

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =   super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // Must run before the dialog's content is set, and the window is assumed non-null here.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.settings_tonal_exercises_first_run, container)

        btnNumbers = view.findViewById<Button>(R.id.btnNumbers)!!
        btnMovableDo = view.findViewById<Button>(R.id.btnMovableDo)!!

        // Action 0 goes to the numbers button and action 1 to the movable-do button.
        btnNumbers.setOnClickListener(FirstRunDialogClickListener(this, 0))
        btnMovableDo.setOnClickListener(FirstRunDialogClickListener(this, 1))

        return view
    }

}
