// Stands for the network monitor's MonitorDispatcher: one background thread on which all records are kept.
package com.alibaba.sdk.android.networkmonitor;

import android.os.Handler;
import android.os.HandlerThread;

public final class MonitorDispatcher {
    private static final MonitorDispatcher INSTANCE = new MonitorDispatcher();
    private final Handler handler;

    private MonitorDispatcher() {
        HandlerThread thread = new HandlerThread("ApmNetworkMonitor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static MonitorDispatcher getInstance() {
        return INSTANCE;
    }

    public Handler getHandler() {
        return handler;
    }
}
