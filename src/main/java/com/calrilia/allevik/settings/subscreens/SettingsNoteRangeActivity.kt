/*
 * Opens the singing-range settings screen in Compose. It splits the stored lowest and highest
 * notes into a note position within the octave and an octave index, and passes them to a
 * RangeViewModelFactory. It then shows NoteRangeContent with the note names and five octave
 * labels.
 */
package com.calrilia.allevik.settings.subscreens

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider

import app.settings2.NoteRangeContent
import app.settings2.RangeViewModel
import app.settings2.RangeViewModelFactory
import app.settings2.SingingRangeFragment
import app.training2.getMaxNote
import app.training2.getMinNote

class SettingsNoteRangeActivity : ComponentActivity() {

    lateinit var  viewModel: RangeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var minNote = getMinNote(this, null)
        var maxNote = getMaxNote(this, null)
        // Split each stored note into its position within the octave and its octave
        val minNoteStr = minNote % 12
        // For example, 50 gives position 2 and octave index 1, shown as "3". Integer division and
        // the signed % of Kotlin give a negative index for notes below 36.
        val minOctave = (minNote / 12) - 3
        val maxNoteStr = maxNote % 12
        val maxOctave = (maxNote / 12) - 3

        val rangeFactory = RangeViewModelFactory(minNoteStr, minOctave, maxNoteStr, maxOctave)

        // The factory is used only on first creation, and after recreation the existing
        // RangeViewModel comes back, keeping its own state.
        viewModel = ViewModelProvider(this.viewModelStore, rangeFactory, this.defaultViewModelCreationExtras).get(RangeViewModel::class)
        // Octave index 0 is octave 2 (stored note 36).
        val noteNames = arrayListOf(*SingingRangeFragment.NOTE_NAMES)
        // This produces the labels "2" to "6", one for each octave index from 0 to 4.
        val octaveNames = (0..4).map { (it + 2).toString() }
        this.setContent {
            NoteRangeContent(noteNames, octaveNames, viewModel, this)
        }
    }
}
