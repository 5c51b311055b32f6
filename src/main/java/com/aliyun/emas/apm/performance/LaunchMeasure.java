/*
 * Records one launch as a LaunchEvent made of named timing spans. The application phases
 * (attachBaseContext, constructor, onCreate) are fed in by LaunchTracker; activity spans come from
 * lifecycle callbacks, where a Pre callback starts a span and the matching post callback ends it.
 * The end time is set at resume and again at the first draw of the decor view, unless the
 * controller is in custom launch end mode, where finishCustomLaunch sets it instead. reportOnce
 * lets only its first call go on to report. That report runs on the controller's executor, fetches
 * the "startup" rule, checks enable and sampling, persists the event, and asks LaunchTracker to
 * drop this measure.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.util.AppUtils;
import com.aliyun.emas.apm.util.SampleUtils;

import java.lang.ref.WeakReference;

public class LaunchMeasure implements ActivityLifecycleListener {

    /**
     * The activity whose page this measure describes. It stays null after the one-argument
     * constructor until the first onActivityPreCreated or onActivityPreRestarted.
     */
    private WeakReference activityRef;
    /**
     * The decor view and listener set by watchFirstDraw; both are non-null only while drawPending
     * is true.
     */
    private WeakReference decorRef;
    private ViewTreeObserver.OnDrawListener drawListener;
    /**
     * Set once in markFirstDraw and never reset, so at most one first-draw span and one draw-based
     * end time are recorded per measure.
     */
    private boolean firstDrawDone = false;
    /**
     * True from listener registration until removeDrawListener runs. It stops onActivityCreated
     * and onActivityStarted from both registering a listener for the same launch.
     */
    private boolean drawPending = false;
    /**
     * Read and written only inside the lock in reportOnce.
     */
    private boolean reported = false;

    private final LaunchEvent launchEvent = new LaunchEvent();

    /**
     * Process launch: the page name stays unset until an activity callback supplies one.
     */
    public LaunchMeasure(long ts) {
        this.launchEvent.setStartTime(ts);
    }

    /**
     * Activity-driven launch: the page is this activity's class name from the start.
     */
    public LaunchMeasure(long ts, Activity activity) {
        this.launchEvent.setStartTime(ts);
        this.activityRef = new WeakReference(activity);
        this.launchEvent.setPageName(activity.getClass().getName());
    }

    public void setLaunchType(int launchType) {
        this.launchEvent.setLaunchType(launchType);
    }

    public void onAttachStart(long ts) {
        this.launchEvent.startSpan("app_attachBaseContext", ts);   
    }

    public void onAttachEnd(long ts) {
        this.launchEvent.endSpan("app_attachBaseContext", ts);
    }

    public void onAppConstructorStart(long ts) {
        this.launchEvent.startSpan("app_constructor", ts);
    }

    public void onAppConstructorEnd(long ts) {
        this.launchEvent.endSpan("app_constructor", ts);
    }

    public void onAppOnCreateStart(long ts) {
        this.launchEvent.startSpan("app_onCreate", ts);
    }

    public void onAppOnCreateEnd(long ts) {
        this.launchEvent.endSpan("app_onCreate", ts);
    }

    @Override
    public void onActivityDestroyed(Activity activity, long ts) {
        // Destroy only detaches the draw listener; LaunchTracker decides when finish is called.
        this.removeDrawListener();
    }

    @Override
    public void onActivityCreated(Activity activity, long ts) {
        // Ends the span that onActivityPreCreated starts.
        this.launchEvent.endSpan("activity_onCreate", ts);
        // First chance to watch for a draw. onActivityStarted calls this too, which covers a
        // restart where onCreate is not called.
        this.watchFirstDraw(activity);
    }

    @Override
    public void onActivityPrePaused(Activity activity, long ts) {}

    @Override
    public void onActivityPreRestarted(Activity activity, long ts) {
        if (this.activityRef == null) {
            this.activityRef = new WeakReference(activity);
            this.launchEvent.setPageName(activity.getClass().getName());
        }
        // If the weak reference has been cleared, get returns null, so the comparison fails and
        // the takeover branch below is taken.
        if (activity == this.activityRef.get()) {
            this.launchEvent.startSpan("activity_onRestart", ts);
        } else {
            // Switch to the new activity while no resume has been recorded yet.
            if (this.launchEvent.findSpan("activity_onResume", "builtin") == null) {
                // Takeover discards the previous activity's four builtin spans but keeps the
                // application spans and the start time. It is refused once an activity_onResume
                // span exists.
                this.activityRef = new WeakReference(activity);
                this.launchEvent.setPageName(activity.getClass().getName());
                this.launchEvent.removeSpan("activity_onCreate", "builtin");
                this.launchEvent.removeSpan("activity_onRestart", "builtin");
                this.launchEvent.removeSpan("activity_onStart", "builtin");
                this.launchEvent.removeSpan("activity_firstDraw", "builtin");
                this.launchEvent.startSpan("activity_onRestart", ts);
                this.removeDrawListener();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity, long ts) {}

    @Override
    public void onActivityPreStarted(Activity activity, long ts) {
        this.launchEvent.startSpan("activity_onStart", ts);
    }

    @Override
    public void onActivityResumed(Activity activity, long ts) {
        // In default mode the end time is first set at resume. markFirstDraw then overwrites it,
        // for example a resume at 1200 and a first draw at 1350 leave 1350.
        this.launchEvent.endSpan("activity_onResume", ts);
        PerformanceController controller = PerformanceLifecycleDispatcher.getInstance().getController();
        if (controller != null) {
            if (!controller.isCustomLaunchEnd()) {
                this.launchEvent.setEndTime(ts);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity, long ts) {
        // Dropping the listener also clears drawPending, so onActivityStarted can register again
        // if the first draw has not happened yet.
        this.removeDrawListener();
    }

    @Override
    public void onActivityRestarted(Activity activity, long ts) {
        this.launchEvent.endSpan("activity_onRestart", ts);
    }

    @Override
    public void onActivityPreCreated(Activity activity, long ts) {
        // A measure built for a process launch adopts the first activity it sees as its page.
        if (this.activityRef == null) {
            this.activityRef = new WeakReference(activity);
            this.launchEvent.setPageName(activity.getClass().getName());
        }
        if (activity == this.activityRef.get()) {
            // Starts the span ended in onActivityCreated; the takeover rules match
            // onActivityPreRestarted.
            this.launchEvent.startSpan("activity_onCreate", ts);
        } else {
            // Switch to the new activity while no resume has been recorded yet.
            if (this.launchEvent.findSpan("activity_onResume", "builtin") == null) {
                this.activityRef = new WeakReference(activity);
                this.launchEvent.setPageName(activity.getClass().getName());
                this.launchEvent.removeSpan("activity_onCreate", "builtin");
                this.launchEvent.removeSpan("activity_onRestart", "builtin");
                this.launchEvent.removeSpan("activity_onStart", "builtin");
                this.launchEvent.removeSpan("activity_firstDraw", "builtin");
                this.launchEvent.startSpan("activity_onCreate", ts);
                this.removeDrawListener();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity, long ts) {
        this.launchEvent.endSpan("activity_onStart", ts);
        this.watchFirstDraw(activity);
    }

    @Override
    public void onActivityPreStopped(Activity activity, long ts) {

    }

    @Override
    public void onActivityPreResumed(Activity activity, long ts) {
        this.launchEvent.startSpan("activity_onResume", ts);
    }

    @Override
    public void onActivityPreDestroyed(Activity activity, long ts) {

    }

    private void watchFirstDraw(Activity activity) {
        // Once the first draw is recorded, or a listener is already waiting, nothing more is
        // registered.
        if (this.firstDrawDone) {
            return;
        }
        if (this.drawPending) {
            return;
        }

        Window w = activity.getWindow();
        // A missing window or decor, or a dead observer, means no first-draw span for this call.
        if (w == null) {
            return;
        }

        View decor = w.getDecorView();
        if (decor == null) {
            return;
        }

        final ViewTreeObserver observer = decor.getViewTreeObserver();
        if (!observer.isAlive()) {
            return;
        }

        // The flag and decor reference are set before the listener is added, so removeDrawListener
        // can find and detach it.
        this.drawPending = true;
        this.decorRef = new WeakReference(decor);

        this.drawListener = new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                // The first-draw time comes from System.currentTimeMillis here rather than from a
                // passed-in ts, as does the custom end in finishCustomLaunch.
                LaunchMeasure.this.markFirstDraw(System.currentTimeMillis());
                LaunchMeasure.this.postRemoveDrawListener();
            }
        };
        observer.addOnDrawListener(this.drawListener);
    }

    private void markFirstDraw(long ts) {
        if (firstDrawDone) {
            return;
        }
        firstDrawDone = true;

        // A zero-length span marks the instant of the first draw.
        this.launchEvent.startSpan("activity_firstDraw", ts);
        this.launchEvent.endSpan("activity_firstDraw", ts);

        PerformanceController controller = PerformanceLifecycleDispatcher.getInstance().getController();
        if (controller == null) {
            return;
        }
        // In custom mode only the span is kept; the end time and report wait for
        // finishCustomLaunch.
        if (controller.isCustomLaunchEnd()) {
            return;
        }

        this.launchEvent.setEndTime(ts);
        this.reportOnce(controller);
    }

    public void finishCustomLaunch() {

        // Any pending draw listener is detached even when custom mode turns out to be off.
        this.removeDrawListener();

        PerformanceController controller = PerformanceLifecycleDispatcher.getInstance().getController();
        if (controller == null) {
            return;
        }
        // Outside custom mode this call records nothing, because the end is set by resume and
        // first draw instead.
        if (!controller.isCustomLaunchEnd()) {
            return;
        }

        long ts = System.currentTimeMillis();
        this.launchEvent.startSpan("customLaunchEnd", "custom", ts);
        this.launchEvent.endSpan("customLaunchEnd", "custom", ts);
        this.launchEvent.setEndTime(ts);

        this.reportOnce(controller);
    }

    public void finish() {
        this.removeDrawListener();
        PerformanceController controller = PerformanceLifecycleDispatcher.getInstance().getController();
        if (controller == null) {
            return;
        }
        // Reports only when an end time later than the start was set. For example, a start of 1000
        // and an end of 900 produce no report.
        if (this.launchEvent.getEndTime() <= this.launchEvent.getStartTime()) {
            return;
        }

        this.reportOnce(controller);
    }

    public void startCustomSpan(String name, long ts) {
        this.launchEvent.startSpan(name, "custom", ts);
    }

    public void endCustomSpan(String name, long ts) {
        this.launchEvent.endSpan(name, "custom", ts);
    }

    private void reportOnce(final PerformanceController controller) {
        // The check-and-set under the lock lets exactly one caller report. Every later caller only
        // posts a clear.
        synchronized (this) {
            if (this.reported) {
                LaunchTracker.getInstance().postClear(this);
                return;
            }
            this.reported = true;
        }

        controller.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The first-launch subtype and the custom flag are filled in on the executor, just
                // before the rule is fetched.
                checkFirstLaunch(controller.getContext());
                LaunchMeasure.this.launchEvent.setCustomLaunchEnd(controller.isCustomLaunchEnd());
                LaunchMeasure.this.fetchRuleAndReport(controller);
                // The clear is posted right after the rule fetch is started, not after the event
                // is persisted, because the fetch completes asynchronously.
                LaunchTracker.getInstance().postClear(LaunchMeasure.this);
            }
        });
    }

    private void fetchRuleAndReport(final PerformanceController controller) {
        // Only a success listener is attached, so a failed rule fetch ends with no report and no
        // log line here.
        controller.getSettingProvider().getEventRuleAsync("startup").addOnSuccessListener(controller.getExecutor(), rule -> reportLaunch(controller, rule));
    }

    private void reportLaunch(PerformanceController controller, EventRule rule) {
        Logger logger = controller.getLogger();
        // A null rule, a disabled rule or a sampling miss each stop the report after a debug log.
        if (rule == null) {
            logger.d("cannot get rule, give up report launch");
            return;
        }

        if (!rule.isEnable()) {
            logger.d("launch is disabled, give up report");
            return;
        }

        final SampleUtils su = SampleUtils.INSTANCE;
        if (!su.hitSample(rule.getSampleRate())) {
            logger.d("not hit sample, give up report launch");
            return;
        }

        // The sample rate used for the sampling decision is passed on with the persisted event.
        controller.getLaunchSessionController().persistEvent(this.launchEvent, rule.getSampleRate());
    }

    private void removeDrawListener() {
        // Returns early when no listener is waiting, so repeated calls are harmless.
        if (!this.drawPending) {
            return;
        }

        WeakReference r = this.decorRef;
        View decor = null;
        if (r != null) {
            decor = (View)r.get();
        }
        // Detaching is skipped if the decor has been collected or its observer is dead. The state
        // below is still reset, so no listener is waiting any more.
        if (decor != null) {
            final ViewTreeObserver observer = decor.getViewTreeObserver();
            if (observer.isAlive()) {
                ViewTreeObserver.OnDrawListener listener = this.drawListener;
                if (listener != null) {
                    observer.removeOnDrawListener(listener);
                }
            }
        }

        this.drawPending = false;
        this.drawListener = null;
        r = this.decorRef;
        if (r != null) {
            r.clear();
            this.decorRef = null;
        }
    }

    // Listeners cannot be removed while the draw pass is running, so the removal is posted.
    private void postRemoveDrawListener() {
        WeakReference r = this.decorRef;
        View decor = null;
        if (r != null) {
            decor = (View)r.get();
        }
        // Without a live decor there is nothing to post to, so the state is reset right away.
        if (decor != null) {
            decor.post(new Runnable() {
                @Override
                public void run() {
                    LaunchMeasure.this.removeDrawListener();
                }
            });
        } else {
            this.removeDrawListener();
        }
    }

    private void checkFirstLaunch(Context context) {
        // Sub type: 1 when no version was stored, 2 when the version changed, 0 otherwise.
        int subtype = 1;
        // Only type 1 launches, which LaunchTracker sets when the app constructor starts, get a
        // subtype. Example: a stored version of "1.0" with a current version of "1.1" stores "1.1"
        // and gives 2, and the next launch finds "1.1" and gives 0.
        int type = this.launchEvent.getLaunchType();
        if (type != 1) {
            return;
        }

        String curVer = AppUtils.INSTANCE.getVersionName(context);
        SharedPreferences sp = context.getSharedPreferences("emas_apm_performance", Context.MODE_PRIVATE);
        String lastVer = sp.getString("performance_first_launch_version", null);
        if (lastVer == null) {
            // apply writes the new version asynchronously; this method runs on the report
            // executor.
            sp.edit().putString("performance_first_launch_version", curVer).apply();
        } else {
            if (!lastVer.equals(curVer)) {
                sp.edit().putString("performance_first_launch_version", curVer).apply();
                subtype = 2;
            } else {
                subtype = 0;
            }
        }        
        
        this.launchEvent.setSubLaunchType(subtype);
    }
}
