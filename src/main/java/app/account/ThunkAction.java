/*
 * Wraps a Function0 so that invoking it runs the wrapped action once and returns Unit.INSTANCE;
 * all three kind branches do the same, so kind does not change the behaviour.
 */
package app.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ThunkAction implements Function0 {
    public final int kind;
    public final Function0 action;

    public ThunkAction(Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                this.action.invoke();
                return Unit.INSTANCE;
            case 1:
                this.action.invoke();
                return Unit.INSTANCE;
            default:
                this.action.invoke();
                return Unit.INSTANCE;
        }
    }
}
