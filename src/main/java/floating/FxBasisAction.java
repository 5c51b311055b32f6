/*
 * Wraps one of two calls on a control object as a Kotlin Function0. An integer tag set at
 * construction picks which call runs, and Unit is always returned.
 */
package floating;

import com.petterp.floatingx.imp.FxBasisControlImp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FxBasisAction implements Function0 {
    public final FxBasisControlImp control;
    public final int type;

    public FxBasisAction(FxBasisControlImp fxBasisControlImp, int i) {
        this.type = i;
        this.control = fxBasisControlImp;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Any nonzero type takes this branch; only 0 reaches h().
        if (this.type != 0) {
            this.control.d().hide();
        } else {
            this.control.h();
        }
        return Unit.INSTANCE;
    }
}
