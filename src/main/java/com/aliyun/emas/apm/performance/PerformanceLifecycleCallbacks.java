// Stands for the performance SDK's activity hooks.
package com.aliyun.emas.apm.performance;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Feeds each activity callback, with the wall-clock time, to the PerformanceLifecycleDispatcher: each Pre
 * method before the step, the plain one after it; PreRestarted/Restarted mark a start after a stop.
 */
public final class PerformanceLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * A shared instance, so every callback object feeds the same dispatcher.
     */
    private final PerformanceLifecycleDispatcher dispatcher = PerformanceLifecycleDispatcher.getInstance();
    /**
     * Activities that have stopped and not yet restarted or been destroyed; the weak map keeps a
     * finished activity from being retained here.
     */
    private final Set<Activity> stopped = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Wall-clock milliseconds, so the times jump if the device clock changes.
     */
    private static long now() {
        return System.currentTimeMillis();
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        dispatcher.onActivityPreCreated(activity, now());
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        dispatcher.onActivityCreated(activity, now());
    }

    @Override
    public void onActivityPreStarted(Activity activity) {
        // One timestamp is shared by the restart and start events so that they line up exactly.
        long now = now();
        // remove returns true only after a stop: a first start sends PreStarted alone, while a
        // start after a stop sends PreRestarted, Restarted, then PreStarted, all at the same time.
        if (stopped.remove(activity)) {
            dispatcher.onActivityPreRestarted(activity, now);
            dispatcher.onActivityRestarted(activity, now);
        }
        dispatcher.onActivityPreStarted(activity, now);
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        dispatcher.onActivityStarted(activity, now());
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        dispatcher.onActivityPreResumed(activity, now());
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        dispatcher.onActivityResumed(activity, now());
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        dispatcher.onActivityPrePaused(activity, now());
    }

    @Override
    public void onActivityPostPaused(Activity activity) {
        dispatcher.onActivityPaused(activity, now());
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        dispatcher.onActivityPreStopped(activity, now());
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        // Marked before dispatching, so the next start is seen as a restart.
        stopped.add(activity);
        dispatcher.onActivityStopped(activity, now());
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        // Cleared on destroy, so a destroyed activity never reports a restart.
        stopped.remove(activity);
        dispatcher.onActivityPreDestroyed(activity, now());
    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {
        dispatcher.onActivityDestroyed(activity, now());
    }

    /**
     * The plain callbacks stay empty because the Pre and Post ones carry each step; those exist
     * only from Android 10 (API 29), so older devices dispatch nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
