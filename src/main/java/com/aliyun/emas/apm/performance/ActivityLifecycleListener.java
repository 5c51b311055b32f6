/*
 * Callback contract for activity lifecycle events, where each call receives the activity and a
 * timestamp supplied by the caller rather than read by the listener. It covers the ordinary
 * create, start, resume, pause, stop, restart and destroy stages and a pre- variant of each.
 * PerformanceLifecycleDispatcher in this package both implements it and forwards every call to its
 * own listeners.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;

public interface ActivityLifecycleListener {

    void onActivityDestroyed(Activity activity, long timestamp);

    void onActivityCreated(Activity activity, long timestamp);

    void onActivityPrePaused(Activity activity, long timestamp);

    void onActivityPreRestarted(Activity activity, long timestamp);

    void onActivityPreStarted(Activity activity, long timestamp);

    void onActivityResumed(Activity activity, long timestamp);

    void onActivityStopped(Activity activity, long timestamp);

    void onActivityRestarted(Activity activity, long timestamp);

    void onActivityPreCreated(Activity activity, long timestamp);

    void onActivityPaused(Activity activity, long timestamp);

    void onActivityStarted(Activity activity, long timestamp);

    void onActivityPreStopped(Activity activity, long timestamp);

    void onActivityPreResumed(Activity activity, long timestamp);

    void onActivityPreDestroyed(Activity activity, long timestamp);
}
