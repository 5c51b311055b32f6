// Stand-in for FloatingX (io.github.petterpx:floatingx, not served): the host of an app-wide floating view.
package com.petterp.floatingx.imp.app;

import com.petterp.floatingx.assist.helper.FxAppHelper;

public class FxAppPlatformProvider {
    public final FxAppHelper a;

    public FxAppPlatformProvider(FxAppHelper helper) {
        this.a = helper;
    }
}
