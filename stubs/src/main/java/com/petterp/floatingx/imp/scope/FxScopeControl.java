// Stand-in for FloatingX (io.github.petterpx:floatingx, not served): the control of a floating view
// inside one activity or view group.
package com.petterp.floatingx.imp.scope;

import com.petterp.floatingx.assist.helper.FxScopeHelper;
import com.petterp.floatingx.imp.FxBasisControlImp;
import com.petterp.floatingx.imp.IFxPlatformProvider;

public class FxScopeControl extends FxBasisControlImp {
    public FxScopeControl(FxScopeHelper helper) {
        super(helper);
    }

    @Override
    protected IFxPlatformProvider createPlatformProvider() {
        return new FxScopePlatFromProvider();
    }
}
