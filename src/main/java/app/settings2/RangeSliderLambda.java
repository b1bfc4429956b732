/*
 * One-argument callback that passes an Integer to the i method of one of the view model's four int
 * states, selected by type: 0 is low note, 1 is low octave, 2 is high note and any other value is
 * high octave.
 */
package app.settings2;

import e8.o_2;

public final class RangeSliderLambda implements r8.c_2 {
    public final int type;
    public final RangeViewModel viewModel;

    public RangeSliderLambda(RangeViewModel rangeViewModel, int i) {
        this.type = i;
        this.viewModel = rangeViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a non-null Integer, because unboxing null throws
        // NullPointerException.
        int intValue = (Integer) obj;
        int i = this.type;
        RangeViewModel rangeViewModel = this.viewModel;
        switch (i) {
            case 0:
                rangeViewModel.lowNote.i(intValue);
                break;
            case 1:
                rangeViewModel.lowOctave.i(intValue);
                break;
            case 2:
                rangeViewModel.highNote.i(intValue);
                break;
            default:
                rangeViewModel.highOctave.i(intValue);
                break;
        }
        return o_2.a;
    }
}
