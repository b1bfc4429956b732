package app.account;

import androidx.lifecycle.y0_2;

import app.ui.StateSupplier;

import k0.t1_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import n0.a1_2;
import n0.l_2;
import n0.r_2;
import n0.w0_2;

import app.state.e_2;
import app.state.j_2;

public final class AccountFormContent implements Function2 {
    public final int kind;
    public final a1_2 state;

    public AccountFormContent(a1_2 observedState, int kind) {
        this.kind = kind;
        this.state = observedState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                r_2 composer = (r_2) obj;
                int changed = (Integer) obj2;
                if (composer.N(changed & 1, (changed & 0b1011) != 2)) {
                    a1_2 isConfirmDialogVisible = this.state;
                    e_2 content = j_2.d(323910933, new AccountFormContent(isConfirmDialogVisible, 1), composer);
                    t1_2.a(null, AccountDeleteDialogs.dialogContentLambda, null, null, content, 2, 0L, 0L, null, AccountDeleteDialogs.deleteTextLambda, composer, 805330992, 461);
                    if (((Boolean) isConfirmDialogVisible.getValue()).booleanValue()) {
                        composer.V(5004770);
                        Object rememberedValue = composer.K();
                        w0_2 empty = l_2.a;
                        if (rememberedValue == empty) {
                            rememberedValue = new StateSupplier(isConfirmDialogVisible, 2);
                            composer.e0(rememberedValue);
                        }
                        composer.p(false);
                        Function0 cancel = (Function0) rememberedValue;
                        composer.V(1849434622);
                        Object rememberedValue2 = composer.K();
                        if (rememberedValue2 == empty) {
                            rememberedValue2 = new y0_2(7);
                            composer.e0(rememberedValue2);
                        }
                        composer.p(false);
                        AccountDeleteDialogs.confirmDeleteDialog(cancel, (Function0) rememberedValue2, composer, 54);
                    }
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            default:
                r_2 composer2 = (r_2) obj;
                int changed3 = (Integer) obj2;
                if (composer2.N(changed3 & 1, (changed3 & 0b1011) != 2)) {
                    composer2.V(5004770);
                    a1_2 isConfirmDialogVisible2 = this.state;
                    Object rememberedValue3 = composer2.K();
                    if (rememberedValue3 == l_2.a) {
                        rememberedValue3 = new StateSupplier(isConfirmDialogVisible2, 3);
                        composer2.e0(rememberedValue3);
                    }
                    composer2.p(false);
                    k0.a1_2.a((Function0) rememberedValue3, null, null, 0L, 0L, null, composer2, 12582918);
                } else {
                    composer2.Q();
                }
                return Unit.INSTANCE;
        }
    }
}
