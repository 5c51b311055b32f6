/*
 * Measures frame rate while the user scrolls the current page and reports each qualifying scroll
 * as a "scroll" scene. A wrapped window callback feeds touches to a ScrollTouchDetector, and its
 * start and release callbacks open an FpsCalculator session and arm an idle timer. Decor-view
 * scroll changes mark that content really moved and push the idle deadline back, and
 * FrameCallbackTracker frames are recorded into the open session. When scrolling has been idle
 * long enough after release, or the page pauses, stops or is destroyed, finishMeasure closes the
 * session and hands a report to the controller's executor for rule and sample checks. All session
 * state lives in plain fields of this one instance, and timers are posted to the main looper.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.util.SampleUtils;

import java.lang.ref.WeakReference;

public class PageFpsMonitor implements ActivityLifecycleListener, FrameCallbackTracker.FrameListener, ScrollTouchDetector.Listener {
    /**
     * Idle time in uptime milliseconds that must pass after the last scroll change or release
     * before a session ends.
     */
    private static final long TOUCH_SETTLE_MS = 180;
    /**
     * A session shorter than this, measured from scroll start to end, is dropped without a report.
     */
    private static final long MIN_REPORT_MS = 120;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FrameCallbackTracker scrollMonitor = new FrameCallbackTracker(this);
    private final FrameRateMonitor spanRecorder = new FrameRateMonitor();

    private ScrollTouchDetector touchDetector;
    /**
     * The open measurement session. Null means no scroll is being measured, and many methods here
     * use that as their guard.
     */
    private FpsCalculator frameSession;
    private float targetFps = 60f;
    private long frameIntervalNs = 16_666_667L;
    private float displayRefreshRate = 60f;
    private long sessionStart;
    /**
     * Uptime of the latest scroll start, release or scroll change. 0 means unset, which makes the
     * idle timer wait the full TOUCH_SETTLE_MS.
     */
    private long lastUptime = 0L;
    /**
     * Set only by a decor-view scroll change, so a drag that never moves content leaves it false
     * and produces no report.
     */
    private boolean pendingReport = false;
    /**
     * True from finger release until the next touch down or the end of the session. The idle check
     * ends a session only while this is true.
     */
    private boolean resumed = false;
    private String activityName;
    /**
     * Frame stats taken at session start. They are subtracted from a later snapshot to count the
     * slow, jank and frozen frames within the session.
     */
    private FrameRateMonitor.FrameStats pendingSpan;

    private Window.Callback originalCallback;
    private TouchInterceptCallback touchWindowCallback;
    private boolean callbackWrapped = false;

    private boolean scrollListening = false;
    private WeakReference decorViewRef;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private Runnable delayedCheck;

    // After the finger is lifted, the measurement ends once scrolling has been idle for TOUCH_SETTLE_MS.
    private void scheduleStallCheck() {
        // At most one idle check is pending at a time, because re-arming always cancels the
        // previous one first.
        cancelStallCheck();
        if (!resumed || frameSession == null) return;
        long now = SystemClock.uptimeMillis();
        // The delay is what remains of the settle window. With lastUptime 1000 and now 1100 it is
        // max(0, 180 - 100) = 80 ms, and if the last activity was 200 ms ago it is 0.
        long delay = lastUptime > 0
                ? Math.max(0, TOUCH_SETTLE_MS - (now - lastUptime))
                : TOUCH_SETTLE_MS;
        delayedCheck = new Runnable() {
            public void run() {
                if (!resumed || frameSession == null) return;
                long now = SystemClock.uptimeMillis();
                // A scroll change during the wait moves lastUptime forward, so the check re-arms
                // for the remaining time instead of ending the session.
                if (now - lastUptime >= TOUCH_SETTLE_MS) {
                    finishMeasure(now);
                } else {
                    scheduleStallCheck();
                }
            }
        };
        mainHandler.postDelayed(delayedCheck, delay);
    }

    private void startScrollMonitor() {
        if (scrollMonitor.isRecording() || frameSession == null) return;
        scrollMonitor.start();
    }

    private void stopScrollMonitor() {
        // Frame callbacks stop only once the session is gone. onFrame calls this on every frame,
        // so recording ends on the first frame after finishMeasure clears the session.
        if (!scrollMonitor.isRecording() || frameSession != null) return;
        scrollMonitor.stop();
    }

    private void hookWindowCallback(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) return;
        Window.Callback current = window.getCallback();
        if (current == null) return;
        // The window is already wrapped by this instance, so repeated start and resume calls do
        // nothing here.
        if (current == touchWindowCallback && callbackWrapped) return;
        // Another TouchInterceptCallback already sits on the window, so it is adopted instead of
        // wrapped again. originalCallback is left unchanged here, and unhooking restores nothing
        // while it is null.
        if (current instanceof TouchInterceptCallback) {
            callbackWrapped = true;
            touchWindowCallback = (TouchInterceptCallback) current;
            if (touchDetector == null) {
                touchDetector = new ScrollTouchDetector(ViewConfiguration.get(activity).getScaledTouchSlop() * 1.0f, this);
            }
            return;
        }
        // The platform's scaled touch slop, the distance a touch may wander before the platform
        // treats it as a drag, is handed to the detector.
        float slop = ViewConfiguration.get(activity).getScaledTouchSlop() * 1.0f;
        touchDetector = new ScrollTouchDetector(slop, this);
        originalCallback = current;
        touchWindowCallback = new TouchInterceptCallback(current, new TouchInterceptCallback.TouchListener() {
            @Override
            public void onTouch(MotionEvent event) {
                handleTouch(event);
            }
        });
        window.setCallback(touchWindowCallback);
        callbackWrapped = true;
    }

    private void unhookWindowCallback(Activity activity) {
        if (!callbackWrapped) return;
        Window window = activity.getWindow();
        // The original callback is restored only if our wrapper is still installed, so a callback
        // set on top of it later is not overwritten.
        if (window != null && originalCallback != null && window.getCallback() == touchWindowCallback) {
            window.setCallback(originalCallback);
        }
        callbackWrapped = false;
        touchWindowCallback = null;
        originalCallback = null;
        touchDetector = null;
    }

    private void startSpanRecording(Activity activity) {
        spanRecorder.startRecording(activity);
    }

    private void endActivityRecord(Activity activity) {
        spanRecorder.stopRecording(activity);
        pendingSpan = null;
        pendingReport = false;
    }

    private void cancelStallCheck() {
        if (delayedCheck != null) {
            mainHandler.removeCallbacks(delayedCheck);
            delayedCheck = null;
        }
    }

    private void observeDecorScroll(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) return;
        View decor = window.getDecorView();
        if (decor == null) return;
        // Re-attaching to the same decor view is skipped. For a different decor view the old
        // listener is removed first, so only one is ever registered.
        if (scrollListening && decorViewRef != null && decorViewRef.get() == decor) return;
        removeScrollListener();
        ViewTreeObserver vto = decor.getViewTreeObserver();
        // A dead observer takes no listener, and nothing is marked as listening, so a later start
        // or resume can retry.
        if (!vto.isAlive()) return;
        decorViewRef = new WeakReference(decor);
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                resumeMeasure();
            }
        };
        vto.addOnScrollChangedListener(scrollListener);
        scrollListening = true;
    }

    private void removeScrollListener() {
        if (!scrollListening) return;
        // The decor view is held weakly. If it has been collected there is nothing to unregister,
        // but the flags and reference are still reset.
        View decor = decorViewRef != null ? (View) decorViewRef.get() : null;
        if (decor != null) {
            ViewTreeObserver vto = decor.getViewTreeObserver();
            if (vto.isAlive() && scrollListener != null) {
                vto.removeOnScrollChangedListener(scrollListener);
            }
        }
        scrollListening = false;
        scrollListener = null;
        if (decorViewRef != null) {
            decorViewRef.clear();
            decorViewRef = null;
        }
    }

    private void resumeMeasure() {
        // Scroll changes outside a session are ignored, so content that moves without a
        // touch-started session is never measured.
        if (frameSession == null) return;
        pendingReport = true;
        lastUptime = SystemClock.uptimeMillis();
        // While the finger is down, resumed is false and no idle timer runs. The timer is armed on
        // release instead.
        if (resumed) {
            scheduleStallCheck();
        }
    }

    private void handleTouch(MotionEvent event) {
        if (touchDetector == null) return;
        // A new touch down cancels any pending idle end, so a release followed quickly by another
        // drag stays in one session.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            resumed = false;
            cancelStallCheck();
        }
        touchDetector.onTouchEvent(event.getActionMasked(), event.getRawX(), event.getRawY(), event.getEventTime());
    }

    @Override
    public void onScrollStarted(long startUptimeMs) {
        // A second scroll start while a session is open keeps the existing session and its start
        // time.
        if (frameSession != null) return;
        resumed = false;
        cancelStallCheck();
        lastUptime = startUptimeMs;
        sessionStart = startUptimeMs;
        // The refresh rate read at the last start or resume becomes this session's reported
        // target.
        targetFps = displayRefreshRate;
        pendingReport = false;
        frameSession = new FpsCalculator(startUptimeMs, frameIntervalNs);
        // Taken before frame recording begins, as the baseline for toSpanSnapshot.
        pendingSpan = spanRecorder.collectStats();
        startScrollMonitor();
    }

    @Override
    public void onScrollReleased(long releaseUptimeMs) {
        if (frameSession == null) return;
        resumed = true;
        // max keeps a scroll-change time that arrived later than the release event's own time.
        lastUptime = Math.max(lastUptime, releaseUptimeMs);
        scheduleStallCheck();
    }

    private void finishMeasure(long endTime) {
        if (frameSession == null) return;
        resumed = false;
        cancelStallCheck();
        // The session is copied and every field reset before any early return, so the next scroll
        // starts clean even when nothing is reported.
        FpsCalculator session = frameSession;
        long start = sessionStart;
        frameSession = null;
        sessionStart = 0L;
        lastUptime = 0L;
        boolean hadReport = pendingReport;
        pendingReport = false;
        // With frameSession now null, this call really stops frame callbacks.
        stopScrollMonitor();
        FpsCalculator.JankThresholds snapshot = toSpanSnapshot(pendingSpan);
        pendingSpan = null;
        // No report is made without a decor scroll change, or when start to end is under 120 ms.
        // For example, 1000 to 1100 is 100 ms and is dropped.
        if (!hadReport) return;
        long elapsedMs = endTime - start;
        if (elapsedMs < MIN_REPORT_MS) return;
        buildAndSendReport(session, endTime, "scroll", targetFps, snapshot);
    }

    private void buildAndSendReport(FpsCalculator session, long endTime, String reportType, float targetFps, FpsCalculator.JankThresholds snapshot) {
        FpsResult summary = session.buildResult(snapshot);
        // A session in which no frames were recorded is dropped.
        if (summary.totalFrameCount <= 0) return;
        PerfReporter report = new PerfReporter();
        report.setStartTime(session.getStartTime());
        report.setEndTime(endTime);
        report.setPageName(activityName);
        report.setScene(reportType);
        report.setRefreshRate(targetFps);
        report.setFpsResult(summary);
        PerformanceController controller = PerformanceLifecycleDispatcher.getInstance().getController();
        // Without a controller the report is discarded. Otherwise rule lookup and persistence run
        // on the controller's executor.
        if (controller == null) return;
        controller.getExecutor().execute(() -> validateAndPersist(controller, report));
    }

    private void validateAndPersist(PerformanceController controller, PerfReporter report) {
        dispatchPageReport(controller, report);
    }

    private static void validateAndPersist(PerformanceController controller, PerfReporter fpsReporter, EventRule eventRule) {
        Logger logger = controller.getLogger();
        // A missing rule, a disabled rule or a failed sample draw each stop the report with a
        // debug log. Only after all three pass is it persisted with the rule's sample rate.
        if (eventRule == null) {
            logger.d("cannot get rule, give up report pageFps");
            return;
        }
        if (!eventRule.isEnable()) {
            logger.d("pageFps is disabled, give up report");
            return;
        }
        boolean hitSample = SampleUtils.INSTANCE.hitSample(eventRule.getSampleRate());
        if (!hitSample) {
            logger.d("not hit sample, give up report pageFps");
            return;
        }
        controller.getPageSessionController().persistEvent(fpsReporter, eventRule.getSampleRate());
    }

    private void dispatchPageReport(PerformanceController controller, PerfReporter report) {
        // The "page" rule is fetched asynchronously, and only a success listener is attached,
        // running on the controller's executor.
        controller.getSettingProvider().getEventRuleAsync("page").addOnSuccessListener(controller.getExecutor(), rule -> validateAndPersist(controller, report, rule));
    }

    private FpsCalculator.JankThresholds toSpanSnapshot(FrameRateMonitor.FrameStats base) {
        FrameRateMonitor.FrameStats current = spanRecorder.collectStats();
        // Without current stats the snapshot is null, and buildResult gets no jank thresholds.
        if (current == null) return null;
        // Only counts gathered since session start are reported. For example, 12 slow frames now
        // minus 10 at the start gives 2.
        FrameRateMonitor.FrameStats delta = current.subtract(base);
        return new FpsCalculator.JankThresholds(delta.slowFrames, delta.jankFrames, delta.frozenFrames);
    }

    @Override
    public void onFrame(long frameTimeNanos, long refreshPeriodNanos) {
        FpsCalculator session = frameSession;
        if (session != null) {
            session.recordFrame(frameTimeNanos, refreshPeriodNanos);
        }
        stopScrollMonitor();
    }

    @Override
    public void onActivityCreated(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPrePaused(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPreRestarted(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPreStarted(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityResumed(Activity activity, long timestamp) {
        // Start and resume both refresh the frame interval and attach the hooks. Each attach step
        // skips work already done, so running both is harmless.
        frameIntervalNs = computeFrameInterval(activity);
        startSpanRecording(activity);
        hookWindowCallback(activity);
        observeDecorScroll(activity);
    }

    @Override
    public void onActivityRestarted(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPaused(Activity activity, long timestamp) {
        // The detector is reset with the pause time, and any open session is then closed at that
        // time whatever the idle state.
        ScrollTouchDetector detector = touchDetector;
        if (detector != null) {
            detector.reset(timestamp);
        }
        finishMeasure(timestamp);
    }

    @Override
    public void onActivityPreStopped(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPreDestroyed(Activity activity, long timestamp) {
    }

    private long computeFrameInterval(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        float rate = 60f;
        if (display != null) {
            rate = display.getRefreshRate();
        }
        // A missing display or a non-positive rate falls back to 60 Hz, so the division below is
        // never by zero.
        if (rate <= 0) {
            rate = 60f;
        }
        displayRefreshRate = rate;
        // At 60 Hz this is 1e9 / 60, truncated to 16,666,666 ns. At 120 Hz it is 8,333,333 ns.
        return (long) (1_000_000_000d / rate);
    }

    @Override
    public void onActivityStopped(Activity activity, long timestamp) {
        // Stop and destroy tear down in the same order: end any session, remove the scroll
        // listener, restore the window callback, then stop span recording.
        finishMeasure(timestamp);
        removeScrollListener();
        unhookWindowCallback(activity);
        endActivityRecord(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity, long timestamp) {
        finishMeasure(timestamp);
        removeScrollListener();
        unhookWindowCallback(activity);
        endActivityRecord(activity);
    }

    @Override
    public void onActivityPreCreated(Activity activity, long timestamp) {
        // Only the class name is kept, and it is overwritten each time a page is pre-created.
        activityName = activity.getClass().getName();
    }

    @Override
    public void onActivityStarted(Activity activity, long timestamp) {
        frameIntervalNs = computeFrameInterval(activity);
        startSpanRecording(activity);
        hookWindowCallback(activity);
        observeDecorScroll(activity);
    }

    @Override
    public void onActivityPreResumed(Activity activity, long timestamp) {

    }
}
