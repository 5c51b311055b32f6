// Stand-in for FloatingX (io.github.petterpx:floatingx, not served): its log.
package com.petterp.floatingx.util;

import android.util.Log;

public final class FxLog {
    public final String tag;

    public FxLog(String tag) {
        this.tag = tag;
    }

    /** Logs at verbose level under FloatingX's tag. */
    public static void b(String message) {
        Log.v("FloatingX", message);
    }
}
