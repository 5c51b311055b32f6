/*
 * Process-wide singleton that receives activity lifecycle callbacks and forwards each one
 * unchanged to a fixed list of listeners. The private constructor builds that list once from the
 * singletons of LaunchTracker, ActivityCallbackDispatcher and ActivityTracker, and every callback
 * walks it in that order. It also holds the PerformanceController, which that controller sets on
 * itself during construction, so other code can reach it through getController.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class PerformanceLifecycleDispatcher implements ActivityLifecycleListener {

    /**
     * Filled only in the constructor and never changed afterward, so for every event the launch
     * tracker runs first, then the activity callback dispatcher, then the activity tracker.
     */
    private final List<ActivityLifecycleListener> listeners;

    /**
     * Calls each listener in list order; an exception thrown by one listener propagates and stops
     * delivery to the listeners after it.
     */
    @Override
    public void onActivityDestroyed(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityDestroyed(activity, timestamp);
        }

    }

    /**
     * Passes the caller's timestamp through untouched, so all three listeners see the same instant
     * for this event.
     */
    @Override
    public void onActivityCreated(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityCreated(activity, timestamp);
        }
    }

    @Override
    public void onActivityPrePaused(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityPrePaused(activity, timestamp);
        }

    }

    @Override
    public void onActivityPreRestarted(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityPreRestarted(activity, timestamp);
        }
    }


    @Override
    public void onActivityPreStarted(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityPreStarted(activity, timestamp);
        }
    }

    @Override
    public void onActivityResumed(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityResumed(activity, timestamp);
        }
    }

    @Override
    public void onActivityStopped(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityStopped(activity, timestamp);
        }
    }

    @Override
    public void onActivityRestarted(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityRestarted(activity, timestamp);
        }
    }

    /**
     * The pre- callbacks are forwarded in exactly the same way as their ordinary counterparts,
     * with no filtering by activity.
     */
    @Override
    public void onActivityPreCreated(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityPreCreated(activity, timestamp);
        }
    }

    @Override
    public void onActivityPaused(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityPaused(activity, timestamp);
        }
    }

    @Override
    public void onActivityStarted(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityStarted(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreStopped(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityPreStopped(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreResumed(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityPreResumed(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreDestroyed(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityPreDestroyed(activity, timestamp);
        }
    }

    /**
     * Each listener's getInstance is called once, and those instances are kept for the life of the
     * dispatcher.
     */
    private PerformanceLifecycleDispatcher() {
        listeners = new ArrayList<>();
        listeners.add(LaunchTracker.getInstance());
        listeners.add(ActivityCallbackDispatcher.getInstance());
        listeners.add(ActivityTracker.getInstance());
    }
    /**
     * Holder idiom: INSTANCE is created when DispatcherHolder is initialized on its first use,
     * which the JVM does once and thread-safely.
     */
    public static abstract class DispatcherHolder {
        private static final PerformanceLifecycleDispatcher INSTANCE = new PerformanceLifecycleDispatcher();
        public static PerformanceLifecycleDispatcher get() {
            return INSTANCE;
        }
    }
    public static PerformanceLifecycleDispatcher getInstance() {
        return DispatcherHolder.get();
    }

    /**
     * Null until a PerformanceController is constructed; constructing another controller replaces
     * the earlier reference.
     */
    private PerformanceController controller;


    public void setController(PerformanceController controller) {
        this.controller = controller;
    }

    /**
     * 查看控制器
     * @return 控制器
     */
    public PerformanceController getController() {
        // Returns null if no PerformanceController has been constructed yet.
        return controller;
    }
}
