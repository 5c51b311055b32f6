// Stand-in for the Sigmob common SDK's logger.
package com.czhj.sdk.logger;

import android.util.Log;

public final class SigmobLog {
    private SigmobLog() {}

    public static void e(String message) { Log.e("sigmob", message); }
}
