// Stands for the APM SDK's entry point: preStart keeps the options and starts following the app's activities (so a
// launch can be measured from its start); start builds the components the options name.
package com.aliyun.emas.apm;

import android.os.SystemClock;

import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.performance.ApmPerformanceComponent;
import com.aliyun.emas.apm.performance.PerformanceLifecycleCallbacks;

public final class Apm {
    private static ApmOptions options;
    private static StartupTime startupTime;

    private Apm() {
    }

    public static synchronized void preStart(ApmOptions apmOptions) {
        if (options != null) return;
        options = apmOptions;
        startupTime = new StartupTimeValue(System.currentTimeMillis(), SystemClock.elapsedRealtime(),
                SystemClock.uptimeMillis());
        UserInfoStore.setUser(apmOptions.getUserId(), apmOptions.getUserNick());
        AppLifecycleSubject.getInstance().init(apmOptions.getApplication());
        if (apmOptions.getComponents().contains(ApmPerformanceComponent.class)) {
            apmOptions.getApplication().registerActivityLifecycleCallbacks(new PerformanceLifecycleCallbacks());
        }
    }

    public static synchronized void start() {
        if (options == null) throw new IllegalStateException("Apm.preStart must be called before Apm.start");
        ApmContext.initialize(options, startupTime);
    }
}
