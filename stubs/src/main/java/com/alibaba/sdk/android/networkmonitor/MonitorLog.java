// Stands for the network monitor's MonitorLog: writes to android.util.Log.
package com.alibaba.sdk.android.networkmonitor;

import android.util.Log;

public final class MonitorLog {
    private MonitorLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d("ApmNetwork" + tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i("ApmNetwork" + tag, String.valueOf(msg));
    }
}
