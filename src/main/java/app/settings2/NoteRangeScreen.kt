/*
 * A Compose screen for picking the lowest and highest note of a range. NoteRangeContent wraps
 * NoteRangeScreen in the app theme, and NoteRangeScreen binds four dropdowns to the note and
 * octave index states held by RangeViewModel. Save calls saveRange, which reads lowestMidi and
 * highestMidi, sets the view model's two error flags and, when both are false, writes the pair to
 * preferences and finishes the owning activity. The error flags are the state shared between
 * saveRange and the screen, which shows a message whenever either flag is true.
 */
package app.settings2

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.calrilia.allevik.R

import prefs.PreferencesUtils
import theme.SoundShellTheme

/**
 * Either name list may be null; both are passed through unchanged, and NoteRangeScreen treats null
 * as empty.
 */
@Composable
fun NoteRangeContent(
    noteNamesBlueTone1 : ArrayList<String>?,
    noteNamesRedTone1 : List<String>?,
    noteRangeViewModel : RangeViewModel,
    owner : ComponentActivity?) {

    SoundShellTheme(false) {
        Surface(
            color = MaterialTheme.colorScheme.background,
            modifier = Modifier.fillMaxSize()
        ) {

            // The with block supplies the receiver that the NoteRangeScreen extension needs; the
            // same view model is also passed explicitly for saveRange.
            with(noteRangeViewModel) {
                NoteRangeScreen(
                    noteRangeViewModel = noteRangeViewModel,
                    noteNamesBlueTone = noteNamesBlueTone1,
                    noteNamesRedTone = noteNamesRedTone1,
                    owner = owner
                )
            }
        }
    }
}

/** The screen's title bar. */
@OptIn(ExperimentalMaterial3Api::class)
val topBar: @Composable () -> Unit = {
    TopAppBar(title = { Text(stringResource(R.string.settings_note_range_screen_title)) })
}

/**
 * Lowest and highest note, each as a note and an octave dropdown, the info text, the range error
 * and Save, which stores the range and closes owner when it is valid.
 */
@Composable
fun RangeViewModel.NoteRangeScreen(
    noteRangeViewModel: RangeViewModel,
    noteNamesBlueTone: ArrayList<String>?,
    noteNamesRedTone: List<String>?,
    owner: ComponentActivity?
) {
    // A null list becomes empty, so the dropdowns show blank labels and no items instead of
    // failing.
    val noteNames: List<String> = noteNamesBlueTone ?: emptyList()
    val octaveNames: List<String> = noteNamesRedTone ?: emptyList()
    Scaffold(topBar = topBar) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(stringResource(R.string.settings_note_range_screen_min_note), style = MaterialTheme.typography.titleMedium)
            Row {
                // Each choice writes its index straight into the view model; the note dropdowns
                // index the first list and the octave dropdowns index the second.
                DropdownSelector(noteNames, lowNote.intValue) { lowNote.intValue = it }
                DropdownSelector(octaveNames, lowOctave.intValue) { lowOctave.intValue = it }
            }
            Spacer(Modifier.height(32.dp))
            Text(stringResource(R.string.settings_note_range_screen_max_note), style = MaterialTheme.typography.titleMedium)
            Row {
                DropdownSelector(noteNames, highNote.intValue) { highNote.intValue = it }
                DropdownSelector(octaveNames, highOctave.intValue) { highOctave.intValue = it }
            }
            Spacer(Modifier.height(16.dp))
            Text(
                stringResource(R.string.settings_note_range_screen_info_text),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            // The weight takes up the remaining height, so the error text and Save sit at the
            // bottom of the column.
            Spacer(Modifier.weight(1f))
            // The invalid-range message comes before the minimum-range message.
            if (errorRangeInvalid.value || errorRangeMin.value) {
                val message = if (errorRangeInvalid.value) {
                    stringResource(R.string.settings_note_range_screen_error_range_invalid)
                } else {
                    stringResource(R.string.settings_note_range_screen_error_range_min)
                }
                Text(
                    message,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // The error flags are recomputed only here, so a message stays on screen until the
            // next tap, even after the dropdowns change.
            Button(
                onClick = { saveRange(noteRangeViewModel, owner) },
                modifier = Modifier.padding(16.dp).width(200.dp)
            ) {
                Text(stringResource(R.string.settings_note_range_screen_save))
            }
        }
    }
}

/** The highest note must be above the lowest one, at least one octave. */
private fun saveRange(viewModel: RangeViewModel, owner: ComponentActivity?) {
    val lowest = viewModel.lowestMidi
    val highest = viewModel.highestMidi
    // With lowest 60 and highest 60 the range is invalid; with 60 and 70 the gap of 10 sets the
    // minimum error; with 60 and 72 both flags are false and the range is saved.
    viewModel.errorRangeInvalid.value = highest <= lowest
    // The highest > lowest guard keeps the two flags exclusive, so at most one of them is true.
    viewModel.errorRangeMin.value = highest > lowest && highest - lowest < 12
    // With a null owner the flags are still updated but nothing is stored, so saving needs an
    // activity.
    if (viewModel.errorRangeInvalid.value || viewModel.errorRangeMin.value || owner == null) {
        return
    }
    // The values are stored exactly as lowestMidi and highestMidi return them.
    val editor = PreferencesUtils.getPreferences(owner).edit()
    editor.putInt("KEY_OCTAVE_RANGE_MIN_NOTE", lowest)
    editor.putInt("KEY_OCTAVE_RANGE_MAX_NOTE", highest)
    editor.apply()
    // apply has already updated the in-memory preferences when the activity finishes, although the
    // disk write is asynchronous.
    owner.finish()
}

/** A text button showing items[selectedIndex]; a tap opens the list, a choice calls onSelected. */
@Composable
private fun DropdownSelector(items: List<String>, selectedIndex: Int, onSelected: (Int) -> Unit) {
    // The open state is remembered per selector across recompositions only.
    var expanded by remember { mutableStateOf(false) }
    Box {
        TextButton(onClick = { expanded = true }) {
            // An index outside the list, as with an empty list, shows an empty label instead of
            // throwing.
            Text(items.getOrElse(selectedIndex) { "" })
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each item reports its own position, which is the index the caller stores.
            items.forEachIndexed { index, item ->
                DropdownMenuItem(
                    text = { Text(item) },
                    onClick = {
                        onSelected(index)
                        expanded = false
                    }
                )
            }
        }
    }
}
