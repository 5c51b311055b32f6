// Stand-in for FloatingX (io.github.petterpx:floatingx, not served): the settings of a floating view.
package com.petterp.floatingx.assist.helper;

import com.petterp.floatingx.assist.FxGravity;
import com.petterp.floatingx.listener.IFxTouchListener;
import com.petterp.floatingx.util.FxLog;

public abstract class FxBasisHelper {
    public int layoutId;
    public FxGravity gravity = FxGravity.DEFAULT;
    /** Start position in the host; NaN places the view by gravity. */
    public float x = Float.NaN;
    public float y = Float.NaN;
    public IFxTouchListener touchListener;
    /** Status bar height seen last. */
    public int z;
    private FxLog log = new FxLog("FloatingX");

    public void initLog(String scope) {
        log = new FxLog("FloatingX-" + scope);
    }

    /** The helper's log. */
    public FxLog a() {
        return log;
    }
}
