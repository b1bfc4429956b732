package app.settings2

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.lifecycle.r0_2

import theme.SoundShellTheme

/**
 * Fills the screen with the theme background and hands both name lists to NoteRangeScreen as
 * given; either list may be null.
 */
@Composable
fun NoteRangeContent(
    noteNamesBlueTone1 : ArrayList<String>?,
    noteNamesRedTone1 : List<String>?,
    noteRangeViewModel : RangeViewModel,
    owner : r0_2?) {

    SoundShellTheme(false) {
        Surface(
            color = MaterialTheme.colorScheme.background,
            modifier = Modifier.fillMaxSize()
        ) {

            // NoteRangeScreen runs with the view model as receiver, and the same model is also
            // passed explicitly.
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
