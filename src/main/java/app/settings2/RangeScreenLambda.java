/*
 * Two-argument callback whose behaviour is fixed by the constructor used. The constructor taking
 * the view model first sets type 0, which wraps a NoteRangeLambda over the shared fields and hands
 * it with NoteRangeScreenKt.topBar to t1_2.a. The other sets type 1, which calls
 * NoteRangeScreenKt.NoteRangeContent directly with the same four values.
 */
package app.settings2;

import androidx.lifecycle.r0_2;

import app.ui.NoteRangeLambda;

import e8.o_2;

import java.util.ArrayList;
import java.util.List;

import k0.t1_2;

import n0.r_2;
import n0.y_2;

public final class RangeScreenLambda implements r8.e_2 {
    public final int type;
    public final ArrayList colorValues;
    public final List noteNames;
    public final r0_2 onClose;
    public final RangeViewModel viewModel;

    /**
     * The trailing int is not stored; this constructor always yields type 1.
     */
    public RangeScreenLambda(ArrayList arrayList, List list, RangeViewModel rangeViewModel, r0_2 onClose, int i) {
        this.type = 1;
        this.colorValues = arrayList;
        this.noteNames = list;
        this.viewModel = rangeViewModel;
        this.onClose = onClose;
    }

    public RangeScreenLambda(RangeViewModel rangeViewModel, ArrayList arrayList, List list, r0_2 onClose) {
        this.type = 0;
        this.viewModel = rangeViewModel;
        this.colorValues = arrayList;
        this.noteNames = list;
        this.onClose = onClose;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.type) {
            case 0: {
                r_2 itemSource = (r_2) obj;
                int intValue = (Integer) obj2;
                // The Integer argument's low bits are passed to N, and content is built only when
                // N returns true; otherwise Q is called on the first argument.
                if (itemSource.N(intValue & 1, (intValue & 0xb) != 2)) {
                    v0.e_2 content = v0.j_2.d(718532433, new NoteRangeLambda(this.viewModel, this.colorValues, this.noteNames, this.onClose), itemSource);
                    t1_2.a(null, NoteRangeScreenKt.topBar, null, null, null, 0, 0L, 0L, null, content, itemSource, 805306416, 509);
                } else {
                    itemSource.Q();
                }
                return o_2.a;
            }
            default: {
                r_2 itemSource2 = (r_2) obj;
                // The second argument is not read here; a fixed 585 goes through y_2.r.
                int changed = y_2.r(585);
                NoteRangeScreenKt.NoteRangeContent(this.colorValues, this.noteNames, this.viewModel, this.onClose, itemSource2, changed);
                return o_2.a;
            }
        }
    }
}
