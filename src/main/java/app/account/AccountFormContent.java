package app.account;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The delete-account screen's actions on its confirm-dialog state: kind 0 hides the dialog (its
 * cancel), any other kind shows it (the delete button).
 */
public final class AccountFormContent implements Function0<Unit> {
    public final int kind;
    public final MutableState<Boolean> state;

    public AccountFormContent(MutableState<Boolean> observedState, int kind) {
        this.kind = kind;
        this.state = observedState;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                this.state.setValue(false);
                return Unit.INSTANCE;
            default:
                this.state.setValue(true);
                return Unit.INSTANCE;
        }
    }
}
