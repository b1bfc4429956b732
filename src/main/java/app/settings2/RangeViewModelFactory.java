/*
 * Stores the four initial range values and builds a RangeViewModel from them when the
 * ViewModelProvider asks for one.
 */
package app.settings2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class RangeViewModelFactory implements ViewModelProvider.Factory {
    public final int lowNote;
    public final int lowOctave;
    public final int highNote;
    public final int highOctave;

    public RangeViewModelFactory(int lowNote, int lowOctave, int highNote, int highOctave) {
        this.lowNote = lowNote;
        this.lowOctave = lowOctave;
        this.highNote = highNote;
        this.highOctave = highOctave;
    }

    @Override
    public final ViewModel create(Class cls) {
        // isAssignableFrom also accepts ViewModel and Object as the requested class; any other
        // class throws IllegalArgumentException.
        if (cls.isAssignableFrom(RangeViewModel.class)) {
            return new RangeViewModel(this.lowNote, this.lowOctave, this.highNote, this.highOctave);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
