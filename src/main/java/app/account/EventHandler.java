/*
 * A two-argument callback whose behaviour is fixed by the constructor that built it. The Function0
 * pair constructor gives kind 0, which draws the delete-account confirm dialog with the first
 * argument as composer. The other constructor gives kind 1, which passes the second argument to
 * the holder or the slot table depending on its type.
 */
package app.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import n0.a2_2;
import n0.l1_2;
import n0.r_2;
import n0.s_2;
import n0.t1_2;
import n0.y_2;

import app.state.k;

public final class EventHandler implements Function2 {
    public final Object first;
    public final Object second;
    public final int kind;

    public EventHandler(Function0 first, Function0 second, int kind) {
        this.kind = 0;
        this.first = first;
        this.second = second;
    }

    public EventHandler(k holder, a2_2 slotTable) {
        this.kind = 1;
        this.first = holder;
        this.second = slotTable;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                Function0 onConfirm = (Function0) this.first;
                Function0 cancel = (Function0) this.second;
                r_2 composer = (r_2) obj;
                ((Integer) obj2).getClass();
                AccountDeleteDialogs.confirmDeleteDialog(onConfirm, cancel, composer, y_2.r(55));
                return Unit.INSTANCE;
            default:
                k holder = (k) this.first;
                a2_2 slotTable = (a2_2) this.second;
                int index = (Integer) obj;
                // Values of any other type fall through with no effect, and a t1_2 whose a is an
                // n0.o_2 is skipped as well.
                if (obj2 instanceof n0.k) {
                    holder.f.b((n0.k) obj2);
                } else if (obj2 instanceof t1_2) {
                    t1_2 scope = (t1_2) obj2;
                    if (!(scope.a instanceof n0.o_2)) {
                        s_2.f(slotTable, index, obj2);
                        holder.d(scope);
                    }
                } else if (obj2 instanceof l1_2) {
                    s_2.f(slotTable, index, obj2);
                    ((l1_2) obj2).d();
                }
                return Unit.INSTANCE;
        }
    }
}
