/*
 * Ties the periodic memory check to app visibility: going to background cancels the pending check,
 * and returning to foreground reschedules it after the usual delay.
 */
package com.aliyun.emas.apm.mem.monitor;

import android.app.Activity;

import com.aliyun.emas.apm.lifecycle.LifecycleObserver;

class MonitorLifecycleObserver implements LifecycleObserver {

    final MemoryMonitor monitor;

    public MonitorLifecycleObserver(MemoryMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onBackground(Activity activity) {
        monitor.pauseMonitoring();
    }

    @Override
    public void onForeground(Activity activity) {
        monitor.resumeMonitoring();
    }
}
