/*
 * Routes activity lifecycle callbacks to one listener per activity, and that listener is always a
 * new PageFpsMonitor created in onActivityPreCreated. Every other callback looks up the activity's
 * entry and forwards the call only if one exists. An activity that never went through
 * onActivityPreCreated while this tracker was registered therefore gets no forwarding at all.
 * onActivityDestroyed forwards first and then drops the entry. Callers reach one shared instance
 * through getInstance.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ActivityTracker implements ActivityLifecycleListener {

    /**
     * Keys are weak, so an entry can also vanish once its activity is no longer strongly
     * reachable, even without a destroy callback. The synchronized wrapper locks each single get,
     * put or remove, but not a sequence of them.
     */
    private final Map<Activity, ActivityLifecycleListener> trackers = Collections.synchronizedMap(new WeakHashMap<>());

    public static ActivityTracker getInstance() {
        // The holder's static field is initialized when the holder class is first used, so the
        // tracker is built on the first getInstance call and the same object is returned after
        // that.
        return InstanceHolder.get();
    }

    public static abstract class InstanceHolder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();

        public static ActivityTracker get() {
            return INSTANCE;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity, long ts) {
        // The monitor gets this last callback before its entry is removed; later callbacks for the
        // activity find nothing until onActivityPreCreated adds a new one.
        ActivityLifecycleListener t = this.trackers.get(activity);
        if (t != null) {
            t.onActivityDestroyed(activity, ts);
        }
        this.trackers.remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, long ts) {
        // Like every forwarding method here, a missing entry makes the call a no-op rather than an
        // error.
        ActivityLifecycleListener t = this.trackers.get(activity);
        if (t != null) {
            t.onActivityCreated(activity, ts);
        }
    }

    @Override
    public void onActivityPrePaused(Activity activity, long ts) {
        ActivityLifecycleListener t = this.trackers.get(activity);
        if (t != null) {
            t.onActivityPrePaused(activity, ts);
        }
    }

    @Override
    public void onActivityPreRestarted(Activity activity, long ts) {
        ActivityLifecycleListener t = this.trackers.get(activity);
        if (t != null) {
            t.onActivityPreRestarted(activity, ts);
        }
    }

    @Override
    public void onActivityPreStarted(Activity activity, long ts) {
        ActivityLifecycleListener t = this.trackers.get(activity);
        if (t != null) {
            t.onActivityPreStarted(activity, ts);
        }
    }

    @Override
    public void onActivityResumed(Activity activity, long ts) {
        ActivityLifecycleListener t = this.trackers.get(activity);
        if (t != null) {
            t.onActivityResumed(activity, ts);
        }
    }

    @Override
    public void onActivityStopped(Activity activity, long ts) {
        ActivityLifecycleListener t = this.trackers.get(activity);
        if (t != null) {
            t.onActivityStopped(activity, ts);
        }
    }

    @Override
    public void onActivityRestarted(Activity activity, long ts) {
        ActivityLifecycleListener t = this.trackers.get(activity);
        if (t != null) {
            t.onActivityRestarted(activity, ts);
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, long ts) {
        // Any monitor already stored for the same activity is replaced without any further
        // callback. The new monitor receives the pre-created event before it is stored, so its
        // first callback is always this one.
        PageFpsMonitor pfm = new PageFpsMonitor();
        pfm.onActivityPreCreated(activity, ts);
        this.trackers.put(activity, pfm);
    }

    @Override
    public void onActivityPaused(Activity activity, long ts) {
        ActivityLifecycleListener t = this.trackers.get(activity);
        if (t != null) {
            t.onActivityPaused(activity, ts);
        }
    }

    @Override
    public void onActivityStarted(Activity activity, long ts) {
        ActivityLifecycleListener t = this.trackers.get(activity);
        if (t != null) {
            t.onActivityStarted(activity, ts);        
        }
    }

    @Override
    public void onActivityPreStopped(Activity activity, long ts) {
        ActivityLifecycleListener t = this.trackers.get(activity);
        if (t != null) {
            t.onActivityPreStopped(activity, ts);
        }
    }

    @Override
    public void onActivityPreResumed(Activity activity, long ts) {
        ActivityLifecycleListener t = this.trackers.get(activity);
        if (t != null) {
            t.onActivityPreResumed(activity, ts);
        }
    }

    @Override
    public void onActivityPreDestroyed(Activity activity, long ts) {
        ActivityLifecycleListener t = this.trackers.get(activity);
        if (t != null) {
            t.onActivityPreDestroyed(activity, ts);
        }
    }

}
