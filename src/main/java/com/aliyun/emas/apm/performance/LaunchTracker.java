/*
 * Keeps the single current LaunchMeasure and decides when a new launch begins. The application
 * constructor always starts a type 1 measure. When no measure is running and no activity is
 * started, an activity creation starts a type 2 measure. A restart after more than 30 s with
 * nothing started finishes the old measure and starts a type 3 one. activityCount and startedCount
 * track live and started activities; when the last activity is destroyed the measure is finished
 * and dropped. Custom span and end requests are posted to the UI executor with the measure
 * captured at post time, and they take effect only if that measure is still current.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;

import com.aliyun.emas.apm.concurrent.UiExecutor;

public class LaunchTracker implements ActivityLifecycleListener {

    public static LaunchTracker getInstance() {
        return InstanceHolder.get();
    }

    private LaunchTracker() {}

    public static abstract class InstanceHolder {
        private static final LaunchTracker INSTANCE = new LaunchTracker();

        public static LaunchTracker get() {
            return INSTANCE;
        }
    }

    /**
     * The launch being measured, or null between launches. It is replaced on a new launch and
     * cleared by finish, by postClear or by the last destroy.
     */
    private LaunchMeasure measure = null;
    /**
     * Activities started but not yet stopped, floored at zero.
     */
    private int startedCount = 0;
    /**
     * Time of the last stop that left no activity started; it starts at 0, so the first restart
     * after 30 s of uptime qualifies.
     */
    private long lastStoppedAt = 0;
    /**
     * Activities pre-created but not yet destroyed, floored at zero.
     */
    private int activityCount = 0;

    public void onAttachStart(long ts) {
        // Attach spans are recorded only if a measure already exists, which requires
        // onAppConstructorStart to have run first.
        LaunchMeasure measure = this.measure;
        if (measure != null) {
            measure.onAttachStart(ts);
        }
    }

    public void onAppConstructorStart(long ts) {
        // Any earlier measure is replaced without finish being called, so it is never reported
        // from here.
        this.measure = new LaunchMeasure(ts);
        this.measure.onAppConstructorStart(ts);
        this.measure.setLaunchType(1);
    }

    public void onAppConstructorEnd(long ts) {
        LaunchMeasure measure = this.measure;
        if (measure != null) {
            measure.onAppConstructorEnd(ts);
        }
    }

    public void onAppOnCreateStart(long ts) {
        LaunchMeasure measure = this.measure;
        if (measure != null) {
            measure.onAppOnCreateStart(ts);
        }
    }

    public void onAppOnCreateEnd(long ts) {
        LaunchMeasure measure = this.measure;
        if (measure != null) {
            measure.onAppOnCreateEnd(ts);
        }
    }

    public void onAttachEnd(long ts) {
        LaunchMeasure measure = this.measure;
        if (measure != null) {
            measure.onAttachEnd(ts);
        }
    }

    public void postFinishCustomLaunch() {
        // The measure is captured now and handed to the runnable, so a request made for one launch
        // cannot act on a later one.
        final LaunchMeasure measure = this.measure;
        if (measure != null) {
            UiExecutor.INSTANCE.execute(new ModeRunnable(this, measure, 0));
        }
    }

    void finishCustomLaunch(LaunchMeasure measure) {
        LaunchMeasure innerMeasure = this.measure;
        // The identity check ignores a request whose measure was replaced or cleared before the
        // posted task ran.
        if (innerMeasure != null && innerMeasure == measure) {
            innerMeasure.finishCustomLaunch();
        }
    }

    public void postStartCustomSpan(String name, long ts) {
        final LaunchMeasure measure = this.measure;
        if (measure != null) {
            UiExecutor.INSTANCE.execute(new SpanRunnable(this, measure, name, ts, 0));
        }
    }

    void startCustomSpan(LaunchMeasure measure, String name, long ts) {
        LaunchMeasure innerMeasure = this.measure;
        if (innerMeasure != null && innerMeasure == measure) {
            innerMeasure.startCustomSpan(name, ts);
        }
    }

    public void postEndCustomSpan(String name, long ts) {
        final LaunchMeasure measure = this.measure;
        if (measure != null) {
            UiExecutor.INSTANCE.execute(new SpanRunnable(this, measure, name, ts, 1));
        }
    }

    void endCustomSpan(LaunchMeasure measure, String name, long ts) {
        LaunchMeasure innerMeasure = this.measure;
        if (innerMeasure != null && innerMeasure == measure) {
            innerMeasure.endCustomSpan(name, ts);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity, long ts) {
        // Example: two activities created and one destroyed leave a count of 1, and the measure is
        // kept.
        if (this.activityCount > 0) {
            this.activityCount--;
        }
        if (this.activityCount == 0) {
            LaunchMeasure measure = this.measure;
            if (measure != null) {
                // finish may still report if an end time was set, and this measure is dropped
                // either way.
                measure.finish();
                this.measure = null;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, long ts) {
        LaunchMeasure measure = this.measure;
        if (measure != null) {
            measure.onActivityCreated(activity, ts);
        }
    }

    @Override
    public void onActivityPrePaused(Activity activity, long ts) {
        
    }

    @Override
    public void onActivityPreRestarted(Activity activity, long ts) {
        // Start a new measure when no activity is started and more than 30 s passed since the last one stopped.
        if (this.startedCount == 0 && ts - this.lastStoppedAt > 30000) {
            // Example: a last stop at 10000 and a restart at 45000 differ by 35000, which is over
            // 30000, so a new measure starts; a restart at 35000 keeps the current one.
            LaunchMeasure measure = this.measure;
            if (measure != null) {
                measure.finish();
            }
            this.measure = new LaunchMeasure(ts, activity);
            this.measure.setLaunchType(3);
        }
        LaunchMeasure measure = this.measure;
        if (measure != null) {
            measure.onActivityPreRestarted(activity, ts);
        }
    }

    @Override
    public void onActivityPreStarted(Activity activity, long ts) {
        LaunchMeasure measure = this.measure;
        if (measure != null) {
            measure.onActivityPreStarted(activity, ts);
        }
    }

    @Override
    public void onActivityResumed(Activity activity, long ts) {
        LaunchMeasure measure = this.measure;
        if (measure != null) {
            measure.onActivityResumed(activity, ts);
        }
    }

    @Override
    public void onActivityStopped(Activity activity, long ts) {
        // startedCount is floored at zero; lastStoppedAt is updated only when it reaches zero.
        if (this.startedCount > 0) {
            this.startedCount--;
        }
        if (this.startedCount == 0) {
            this.lastStoppedAt = ts;
        }
    }

    @Override
    public void onActivityRestarted(Activity activity, long ts) {
        LaunchMeasure measure = this.measure;
        if (measure != null) {
            measure.onActivityRestarted(activity, ts);
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, long ts) {
        this.activityCount++;
        // A type 2 measure starts only when none is running and startedCount is zero.
        if (this.measure == null && this.startedCount == 0) {
            // A type 1 measure from the application constructor is still non-null here, so the
            // first activity joins it instead of starting a new one.
            this.measure = new LaunchMeasure(ts, activity);
            this.measure.setLaunchType(2);
        }
        LaunchMeasure measure = this.measure;
        if (measure != null) {
            measure.onActivityPreCreated(activity, ts);
        }
    }

    @Override
    public void onActivityPaused(Activity activity, long ts) {

    }

    @Override
    public void onActivityStarted(Activity activity, long ts) {
        // Each call raises startedCount, which blocks new measures in onActivityPreRestarted and
        // onActivityPreCreated until onActivityStopped brings it back down.
        this.startedCount++;
        LaunchMeasure measure = this.measure;
        if (measure != null) {
            measure.onActivityStarted(activity, ts);
        }
    }

    @Override
    public void onActivityPreStopped(Activity activity, long ts) {
        
    }

    @Override
    public void onActivityPreResumed(Activity activity, long ts) {
        LaunchMeasure measure = this.measure;
        if (measure != null) {
            measure.onActivityPreResumed(activity, ts);
        }
    }

    @Override
    public void onActivityPreDestroyed(Activity activity, long ts) {
        
    }

    public void postClear(LaunchMeasure measure) {
        // Runs on the UI executor; clearMeasure leaves a newer measure untouched.
        UiExecutor.INSTANCE.execute(new ModeRunnable(this, measure, 1));
    }

    void clearMeasure(LaunchMeasure measure) {
        if (this.measure == measure) {
            this.measure = null;
        }
    }

}
