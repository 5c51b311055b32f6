/*
 * Installs the monitor's URL stream handler factory at most once per process, refuses on SDK
 * versions above 36, and reports success as a boolean.
 */
package com.alibaba.sdk.android.networkmonitor;

import android.os.Build;

import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HttpUrlConnectionMonitor {
    public static final AtomicBoolean installed = new AtomicBoolean(false);

    public static boolean install() {
        if (Build.VERSION.SDK_INT > 36) {
            return false;
        }
        // Only the first caller gets past this check; the flag stays true even when installation
        // then fails, so later calls return false without retrying.
        boolean firstInstall = installed.compareAndSet(false, true);
        if (!firstInstall) {
            return false;
        }
        try {
            URL.setURLStreamHandlerFactory(new MonitorUrlStreamHandlerFactory());
        } catch (Error e) {
            MonitorLog.debug("HttpUrlConnectionMonitor", "install failed: " + e.getMessage());
            return false;
        }
        return true;
    }
}
