package app.settings2;

import androidx.lifecycle.ViewModel;

import n0.a1_2;
import n0.c2_2;

public final class RangeViewModel extends ViewModel {
    /**
     * Holds 3, but the MIDI getters use a literal 3, so changing this field alone does not change
     * them.
     */
    public final int octaveOffset;
    public final a1_2 highExpanded;
    public final c2_2 highNote;
    public final c2_2 highOctave;
    public final a1_2 lowExpanded;
    public final c2_2 lowNote;
    public final c2_2 lowOctave;

    public RangeViewModel(int i, int i2, int i3, int i4) {
        this.octaveOffset = 3;
        this.lowNote = androidx.compose.runtime.d_2.d(i);
        this.highNote = androidx.compose.runtime.d_2.d(i3);
        this.lowOctave = androidx.compose.runtime.d_2.d(i2);
        this.highOctave = androidx.compose.runtime.d_2.d(i4);
        Boolean bool = Boolean.FALSE;
        this.lowExpanded = androidx.compose.runtime.d_2.g(bool);
        this.highExpanded = androidx.compose.runtime.d_2.g(bool);
    }

    /**
     * MIDI = note + (octave + 3) * 12. For example, note 4 in octave 1 gives 4 + 48 = 52.
     */
    public final int getHighestMidi() {
        return this.highNote.g() + ((this.highOctave.g() + 3) * 12);
    }

    public final int getLowestMidi() {
        return this.lowNote.g() + ((this.lowOctave.g() + 3) * 12);
    }
}
