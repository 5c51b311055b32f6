// Stands for the APM SDK's entry point.
package com.aliyun.emas.apm;

import android.os.SystemClock;

import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.performance.ApmPerformanceComponent;
import com.aliyun.emas.apm.performance.PerformanceLifecycleCallbacks;

/**
 * PreStart only keeps the options and the startup time, and follows which activities are visible; start (after the
 * user's consent) hooks the performance callbacks and builds the components the options name.
 */
public final class Apm {
    /**
     * This static state is only touched inside the synchronized preStart and start, which share
     * the class lock.
     */
    private static ApmOptions options;
    private static StartupTime startupTime;

    private Apm() {
    }

    public static synchronized void preStart(ApmOptions apmOptions) {
        // Only the first preStart counts. Later calls, even with different options, return without
        // changing the options or the startup time.
        if (options != null) return;
        options = apmOptions;
        // Wall clock, elapsed-since-boot and uptime are captured together, so later durations can
        // be measured against whichever clock fits.
        startupTime = new StartupTimeValue(System.currentTimeMillis(), SystemClock.elapsedRealtime(),
                SystemClock.uptimeMillis());
        UserInfoStore.setUser(apmOptions.getUserId(), apmOptions.getUserNick());
        AppLifecycleSubject.getInstance().init(apmOptions.getApplication());
    }

    public static synchronized void start() {
        if (options == null) throw new IllegalStateException("Apm.preStart must be called before Apm.start");
        // start is idempotent: once the ApmContext exists, a second call returns without
        // registering callbacks again.
        if (ApmContext.getInstance() != null) return;
        // Performance activity callbacks are registered only when the options list that component,
        // and before the context builds any components.
        if (options.getComponents().contains(ApmPerformanceComponent.class)) {
            options.getApplication().registerActivityLifecycleCallbacks(new PerformanceLifecycleCallbacks());
        }
        ApmContext.initialize(options, startupTime);
    }
}
