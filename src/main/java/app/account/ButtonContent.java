package app.account;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The click of a confirm-dialog button of the delete-account screen: kind 0 the confirm button,
 * any other kind the dismiss button; each runs its action.
 */
public final class ButtonContent implements Function0<Unit> {
    public final int kind;
    public final Function0 action;

    public ButtonContent(Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                new ThunkAction(this.action, 0).invoke();
                return Unit.INSTANCE;
            default:
                new ThunkAction(this.action, 1).invoke();
                return Unit.INSTANCE;
        }
    }
}
