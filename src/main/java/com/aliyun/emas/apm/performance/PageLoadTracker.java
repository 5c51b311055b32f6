/*
 * Builds a PageLoadEvent from paired pre- and post-lifecycle callbacks, each pair opening and
 * closing a named span. It adds a zero-length first-draw span captured by a temporary
 * OnDrawListener on the decor view. The event's end time is the first draw, or the resume time if
 * no draw has happened yet. Stop and destroy each remove the draw listener and call
 * scheduleReport, which lets only the first call through. That report fetches the "page" rule and
 * persists the event if the rule is enabled and sampled.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.util.SampleUtils;

import java.lang.ref.WeakReference;

/**
 * Records one page's lifecycle spans and first-draw time into a PageLoadEvent, and reports it
 * once. onActivityPreCreated must run first, because it creates the event.
 */
public class PageLoadTracker implements ActivityLifecycleListener {
    private PageLoadEvent pageSpan;
    private boolean firstDrawDone = false;
    /**
     * The decor view is held weakly, so the listener can be removed later without keeping the view
     * alive.
     */
    private WeakReference decorRef;
    private boolean reported = false;
    private boolean drawListening = false;
    private ViewTreeObserver.OnDrawListener firstDrawListener;

    private void addFirstDrawObserver(Activity activity) {
        // The observer is attached at most once per tracker. After the first draw, or while
        // already listening, calls from create and start return here.
        if (firstDrawDone || drawListening) return;
        Window window = activity.getWindow();
        if (window == null) return;
        View decor = window.getDecorView();
        if (decor == null) return;
        ViewTreeObserver vto = decor.getViewTreeObserver();
        // If the observer is dead, nothing is marked as listening, so the next start can try
        // again.
        if (!vto.isAlive()) return;
        drawListening = true;
        decorRef = new WeakReference(decor);
        firstDrawListener = new ViewTreeObserver.OnDrawListener() {
            public void onDraw() {
                // The first-draw time is wall-clock milliseconds taken here, not a timestamp
                // passed in by the lifecycle.
                recordFirstDraw(System.currentTimeMillis());
                checkViewAndFinish();
            }
        };
        vto.addOnDrawListener(firstDrawListener);
    }

    // The listener cannot be removed while the draw pass is running, so removal is posted.
    private void checkViewAndFinish() {
        // If the view is already gone, removal runs at once and only clears the fields.
        View decor = decorRef != null ? (View) decorRef.get() : null;
        if (decor != null) {
            decor.post(new Runnable() {
                public void run() {
                    removeDrawListener();
                }
            });
        } else {
            removeDrawListener();
        }
    }

    private void removeDrawListener() {
        if (!drawListening) return;
        View decor = decorRef != null ? (View) decorRef.get() : null;
        if (decor != null) {
            ViewTreeObserver vto = decor.getViewTreeObserver();
            if (vto.isAlive() && firstDrawListener != null) {
                vto.removeOnDrawListener(firstDrawListener);
            }
        }
        drawListening = false;
        firstDrawListener = null;
        if (decorRef != null) {
            decorRef.clear();
            decorRef = null;
        }
    }

    private void recordFirstDraw(long timestamp) {
        // Later draws find firstDrawDone set and change nothing, so only the first frame's time is
        // kept.
        if (firstDrawDone) return;
        firstDrawDone = true;
        pageSpan.setEndTime(timestamp);
        pageSpan.startSpan("activity_firstDraw", timestamp);
        pageSpan.endSpan("activity_firstDraw", timestamp);
    }

    private void scheduleReport() {
        PerformanceController controller = PerformanceLifecycleDispatcher.getInstance().getController();
        // The method returns before marking the page reported, so a call made without a controller
        // leaves a later stop or destroy free to report.
        if (controller == null) return;
        // The flag is checked and set under the lock, so a stop and a destroy arriving together
        // cannot both report.
        synchronized (this) {
            if (reported) return;
            reported = true;
        }
        controller.getExecutor().execute(new Runnable() {
            public void run() {
                queueReport(controller);
            }
        });
    }

    private void queueReport(PerformanceController controller) {
        controller.getSettingProvider().getEventRuleAsync("page").addOnSuccessListener(controller.getExecutor(), rule -> validateAndPersist(controller, rule));
    }

    private void validateAndPersist(PerformanceController controller, EventRule eventRule) {
        Logger logger = controller.getLogger();
        // A missing rule, a disabled rule or a missed sample each end with a debug log and nothing
        // stored.
        if (eventRule == null) {
            logger.d("cannot get rule, give up report pageLoad");
            return;
        }
        if (!eventRule.isEnable()) {
            logger.d("pageLoad is disabled, give up report");
            return;
        }
        boolean hitSample = SampleUtils.INSTANCE.hitSample(eventRule.getSampleRate());
        if (!hitSample) {
            logger.d("not hit sample, give up report pageLoad");
            return;
        }
        controller.getPageSessionController().persistEvent(pageSpan, eventRule.getSampleRate());
    }

    @Override
    public void onActivityCreated(Activity activity, long timestamp) {
        // Closes the span opened at pre-create and starts watching for the first draw.
        pageSpan.endSpan("activity_onCreate", timestamp);
        addFirstDrawObserver(activity);
    }

    @Override
    public void onActivityPrePaused(Activity activity, long timestamp) {
        pageSpan.startSpan("activity_onPause", timestamp);
    }

    @Override
    public void onActivityPreRestarted(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityResumed(Activity activity, long timestamp) {
        pageSpan.endSpan("activity_onResume", timestamp);
        // A first draw before resume has already set the end time. Otherwise the resume time is
        // used, and a later first draw overwrites it.
        if (pageSpan.getEndTime() == 0) {
            pageSpan.setEndTime(timestamp);
        }
    }

    @Override
    public void onActivityRestarted(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPaused(Activity activity, long timestamp) {
        pageSpan.endSpan("activity_onPause", timestamp);
    }

    @Override
    public void onActivityPreStopped(Activity activity, long timestamp) {
        pageSpan.startSpan("activity_onStop", timestamp);
    }

    @Override
    public void onActivityPreDestroyed(Activity activity, long timestamp) {
        pageSpan.startSpan("activity_onDestroy", timestamp);
    }

    @Override
    public void onActivityPreStarted(Activity activity, long timestamp) {
        pageSpan.startSpan("activity_onStart", timestamp);
    }

    @Override
    public void onActivityStopped(Activity activity, long timestamp) {
        pageSpan.endSpan("activity_onStop", timestamp);
        // Removes the draw listener, so a page that never drew stops listening, then reports.
        // Destroy does the same, and the reported flag turns the second call into a no-op.
        removeDrawListener();
        scheduleReport();
    }

    @Override
    public void onActivityDestroyed(Activity activity, long timestamp) {
        pageSpan.endSpan("activity_onDestroy", timestamp);
        removeDrawListener();
        scheduleReport();
    }
    @Override
    public void onActivityPreCreated(Activity activity, long timestamp) {
        pageSpan = new PageLoadEvent();
        pageSpan.setStartTime(timestamp);
        pageSpan.setPageName(activity.getClass().getName());
        pageSpan.startSpan("activity_onCreate", timestamp);
    }

    @Override
    public void onActivityStarted(Activity activity, long timestamp) {
        pageSpan.endSpan("activity_onStart", timestamp);
        addFirstDrawObserver(activity);
    }

    @Override
    public void onActivityPreResumed(Activity activity, long timestamp) {
        pageSpan.startSpan("activity_onResume", timestamp);
    }


    public void startCustomSpan(Activity activity, String spanId, long timestamp) {
        // Custom spans are recorded with the "custom" type, whereas lifecycle spans use the
        // two-argument form.
        pageSpan.startSpan(spanId, "custom",timestamp);
    }

    public void endCustomSpan(Activity activity, String spanId, long timestamp) {
        pageSpan.endSpan(spanId, "custom",timestamp);
    }
}
