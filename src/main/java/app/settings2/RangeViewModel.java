/*
 * Holds the voice range selection as Compose snapshot state: a note and an octave for each end,
 * plus four boolean flags that start false. The MIDI getters combine note and octave into one
 * number.
 */
package app.settings2;

import androidx.lifecycle.ViewModel;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotIntStateKt;
import androidx.compose.runtime.SnapshotStateKt;

public final class RangeViewModel extends ViewModel {
    /**
     * Set to 3, the same offset that both MIDI getters add as a literal.
     */
    public final int octaveOffset;
    public final MutableState<Boolean> highExpanded;
    public final MutableIntState highNote;
    public final MutableIntState highOctave;
    public final MutableState<Boolean> lowExpanded;
    public final MutableIntState lowNote;
    public final MutableIntState lowOctave;
    public final MutableState<Boolean> errorRangeInvalid;
    public final MutableState<Boolean> errorRangeMin;

    public RangeViewModel(int lowNote, int lowOctave, int highNote, int highOctave) {
        this.octaveOffset = 3;
        this.lowNote = SnapshotIntStateKt.mutableIntStateOf(lowNote);
        this.highNote = SnapshotIntStateKt.mutableIntStateOf(highNote);
        this.lowOctave = SnapshotIntStateKt.mutableIntStateOf(lowOctave);
        this.highOctave = SnapshotIntStateKt.mutableIntStateOf(highOctave);
        Boolean bool = Boolean.FALSE;
        // structuralEqualityPolicy makes a write of an equal Boolean count as no change.
        this.lowExpanded = SnapshotStateKt.mutableStateOf(bool, SnapshotStateKt.structuralEqualityPolicy());
        this.highExpanded = SnapshotStateKt.mutableStateOf(bool, SnapshotStateKt.structuralEqualityPolicy());
        this.errorRangeInvalid = SnapshotStateKt.mutableStateOf(bool, SnapshotStateKt.structuralEqualityPolicy());
        this.errorRangeMin = SnapshotStateKt.mutableStateOf(bool, SnapshotStateKt.structuralEqualityPolicy());
    }

    public final int getHighestMidi() {
        // MIDI = note + (octave + 3) * 12; for example, note 4 in octave 2 gives 4 + 5 * 12 = 64.
        return this.highNote.getIntValue() + ((this.highOctave.getIntValue() + 3) * 12);
    }

    public final int getLowestMidi() {
        // Same formula for the low end; note 0 in octave 0 gives 36.
        return this.lowNote.getIntValue() + ((this.lowOctave.getIntValue() + 3) * 12);
    }
}
