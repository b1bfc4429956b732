package app.settings2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class RangeViewModelFactory implements ViewModelProvider.Factory {
    public final int lowNote;
    public final int lowOctave;
    public final int highNote;
    public final int highOctave;

    public RangeViewModelFactory(int i, int i2, int i3, int i4) {
        this.lowNote = i;
        this.lowOctave = i2;
        this.highNote = i3;
        this.highOctave = i4;
    }

    @Override
    public final ViewModel create(Class cls) {
        if (cls.isAssignableFrom(RangeViewModel.class)) {
            return new RangeViewModel(this.lowNote, this.lowOctave, this.highNote, this.highOctave);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
