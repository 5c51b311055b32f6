/*
 * Keeps one PageLoadTracker per live activity and relays every lifecycle callback and custom-span
 * call to it, so each page's timing is recorded in its own object. A tracker exists only from
 * onActivityPreCreated onward, and a callback for an activity with no entry is dropped.
 * onActivityDestroyed forwards first and then deletes the entry. The map is the only shared state,
 * and callers reach it through the one process-wide instance returned by getInstance.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Sends lifecycle callbacks to a PageLoadTracker for each activity. The tracker is created in
 * onActivityPreCreated and removed in onActivityDestroyed.
 */
public class ActivityCallbackDispatcher implements ActivityLifecycleListener {

    /**
     * Keys are held weakly, so an activity that is garbage collected without a destroy callback
     * loses its entry rather than being kept alive. The synchronized wrapper lets custom-span
     * calls from other threads read the map while lifecycle callbacks change it.
     */
    private final Map<Activity, PageLoadTracker> activityCallbacks = Collections.synchronizedMap(new WeakHashMap<>());

    @Override
    public void onActivityDestroyed(Activity activity, long timestamp) {
        // The tracker gets the destroy callback before its entry is removed. After removal, any
        // later call for this activity, custom spans included, finds nothing and does nothing.
        ActivityLifecycleListener listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.onActivityDestroyed(activity, timestamp);
        }
        activityCallbacks.remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, long timestamp) {
        ActivityLifecycleListener listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.onActivityCreated(activity, timestamp);
        }
    }

    @Override
    public void onActivityPrePaused(Activity activity, long timestamp) {
        ActivityLifecycleListener listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.onActivityPrePaused(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreRestarted(Activity activity, long timestamp) {
        ActivityLifecycleListener listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.onActivityPreRestarted(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreStarted(Activity activity, long timestamp) {
        ActivityLifecycleListener listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.onActivityPreStarted(activity, timestamp);
        }
    }

    @Override
    public void onActivityResumed(Activity activity, long timestamp) {
        ActivityLifecycleListener listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.onActivityResumed(activity, timestamp);
        }
    }

    @Override
    public void onActivityStopped(Activity activity, long timestamp) {
        ActivityLifecycleListener listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.onActivityStopped(activity, timestamp);
        }
    }

    @Override
    public void onActivityRestarted(Activity activity, long timestamp) {
        ActivityLifecycleListener listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.onActivityRestarted(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, long timestamp) {
        // A fresh tracker is made even if one already exists for this activity, and put replaces
        // the old one. It gets the pre-create time before it is stored, so it never sees a
        // callback before its event exists.
        PageLoadTracker pageLoadTracker = new PageLoadTracker();
        pageLoadTracker.onActivityPreCreated(activity, timestamp);
        activityCallbacks.put(activity, pageLoadTracker);
    }

    @Override
    public void onActivityPaused(Activity activity, long timestamp) {
        ActivityLifecycleListener listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.onActivityPaused(activity, timestamp);
        }
    }

    @Override
    public void onActivityStarted(Activity activity, long timestamp) {
        ActivityLifecycleListener listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.onActivityStarted(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreStopped(Activity activity, long timestamp) {
        ActivityLifecycleListener listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.onActivityPreStopped(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreResumed(Activity activity, long timestamp) {
        ActivityLifecycleListener listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.onActivityPreResumed(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreDestroyed(Activity activity, long timestamp) {
        ActivityLifecycleListener listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.onActivityPreDestroyed(activity, timestamp);
        }
    }

    public void startCustomSpan(Activity activity, String spanId, long timestamp) {
        // Custom spans only reach pages that already have a tracker, so calls made before
        // onActivityPreCreated or after onActivityDestroyed are ignored.
        PageLoadTracker listener = activityCallbacks.get(activity);
        if (listener != null) {
            listener.startCustomSpan(activity, spanId, timestamp);
        }
    }

    public void endCustomSpan(Activity activity, String spanId, long timestamp) {
        PageLoadTracker tracker = activityCallbacks.get(activity);
        if (tracker != null) {
            tracker.endCustomSpan(activity, spanId, timestamp);
        }
    }

    public abstract static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, which the JVM does once and
         * thread-safely, so every caller shares this single dispatcher.
         */
        private static final ActivityCallbackDispatcher instance = new ActivityCallbackDispatcher();

        public static ActivityCallbackDispatcher getInstance() {
            return instance;
        }
    }

    /**
     * Delegates to the holder, so the outer and nested getInstance return the same object.
     */
    public static ActivityCallbackDispatcher getInstance() {
        return InstanceHolder.getInstance();
    }
}
