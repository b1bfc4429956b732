package app.account;

import k0.m1_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import n0.l_2;
import n0.r_2;

public final class ButtonContent implements Function2 {
    public final int kind;
    public final Function0 action;

    public ButtonContent(Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                r_2 composer = (r_2) obj;
                int changed = (Integer) obj2;
                if (composer.N(1 & changed, (changed & 0b1011) != 2)) {
                    composer.V(5004770);
                    Function0 onConfirm = this.action;
                    boolean changed2 = composer.f(onConfirm);
                    Object rememberedValue = composer.K();
                    if (changed2 || rememberedValue == l_2.a) {
                        rememberedValue = new ThunkAction(onConfirm, 0);
                        composer.e0(rememberedValue);
                    }
                    composer.p(false);
                    m1_2.c((Function0) rememberedValue, null, false, null, null, null, AccountDeleteDialogs.cancelButtonLambda, composer, 805306368);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            default:
                r_2 composer2 = (r_2) obj;
                int changed3 = (Integer) obj2;
                if (composer2.N(1 & changed3, (changed3 & 0b1011) != 2)) {
                    composer2.V(5004770);
                    Function0 onConfirm2 = this.action;
                    boolean changed4 = composer2.f(onConfirm2);
                    Object rememberedValue2 = composer2.K();
                    if (changed4 || rememberedValue2 == l_2.a) {
                        rememberedValue2 = new ThunkAction(onConfirm2, 1);
                        composer2.e0(rememberedValue2);
                    }
                    composer2.p(false);
                    m1_2.c((Function0) rememberedValue2, null, false, null, null, null, AccountDeleteDialogs.okButtonLambda, composer2, 805306368);
                } else {
                    composer2.Q();
                }
                return Unit.INSTANCE;
        }
    }
}
