// Stands for the crash SDK's CrashReporter.
package com.aliyun.emas.apm.crash;

import android.content.Context;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;
import com.aliyun.emas.apm.events.Event;
import com.aliyun.emas.apm.events.Subscriber;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.user.UserProvider;
import com.ut.device.UTDevice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Sets up the crash session manager (handlers, sessions, store) for this run and forwards the public crash API to
 * it.
 */
class CrashReporter {
    private final Context context;
    private final CrashConfig crashConfig;
    private final NativeComponentProvider nativeComponent;
    private final AnrComponentProvider anrComponent;
    private final LagComponentProvider lagComponent;
    private final FileStore fileStore;
    private final ExecutorService executor;
    private final Subscriber subscriber;
    private final StartupTime startupTime;
    private final CustomKeyValueProvider customKeys;
    private final UserProvider userProvider;
    private final PrivacySwitchProvider privacy;
    private final Reporter reporter;
    /**
     * These three are created in prepare. Every method after prepare assumes prepare succeeded.
     */
    private SerialTaskQueue queue;
    private ReportBuilder recorder;
    private CrashSessionManager sessionManager;

    CrashReporter(ApmContext apmContext, CrashConfig crashConfig, NativeComponentProvider nativeComponent,
                  AnrComponentProvider anrComponent, LagComponentProvider lagComponent, FileStore fileStore,
                  ExecutorService executor, Subscriber subscriber, StartupTime startupTime,
                  CustomKeyValueProvider customKeys, UserProvider userProvider, PrivacySwitchProvider privacy,
                  Reporter reporter) {
        this.context = apmContext.getApplicationContext();
        this.crashConfig = crashConfig;
        this.nativeComponent = nativeComponent;
        this.anrComponent = anrComponent;
        this.lagComponent = lagComponent;
        this.fileStore = fileStore;
        this.executor = executor;
        this.subscriber = subscriber;
        this.startupTime = startupTime;
        this.customKeys = customKeys;
        this.userProvider = userProvider;
        this.privacy = privacy;
        this.reporter = reporter;
    }

    static String getVersion() {
        return "4.1.0";
    }

    /**
     * The event payload must be an ApmSession, otherwise the cast throws. The new session id is
     * logged into the crash session.
     */
    static void onSessionEvent(CrashReporter owner, Event event) {
        owner.log("apm session " + ((ApmSession) event.getPayload()).getSessionId());
    }

    static void onPrivacyEvent(CrashReporter owner, Event event) {
        owner.log("privacy switches changed");
    }

    /** Installs the handlers and opens this run's crash session; false when that failed. */
    @SuppressWarnings("unchecked")
    boolean prepare(AppConfig appConfig, SettingProvider settings) {
        // The queue is created first because ReportBuilder, CrashUtils and the session manager all
        // share it for their file work.
        try {
            queue = new SerialTaskQueue(executor);
            // A fresh crash session id is made for this run. It is separate from the APM session
            // id that SessionInfo carries.
            String sessionId = new FloatingLifecycleObserver().newSessionId();
            SessionInfo info = new SessionInfo(UTDevice.getUtdid(context), crashConfig.session.getSessionId(),
                    crashConfig.packageName, appConfig.installerPackageName);
            CrashReportAssembler assembler = new CrashReportAssembler(context, info, appConfig, new FrameConverter(),
                    startupTime, privacy);
            // The same recorder goes to CrashUtils and the session manager, so both write to this
            // run's session log.
            recorder = new ReportBuilder(sessionId, fileStore, queue);
            CrashUtils store = new CrashUtils(context, fileStore, assembler, recorder, queue, reporter, startupTime,
                    customKeys, privacy);
            sessionManager = new CrashSessionManager(context, queue, crashConfig, fileStore, appConfig, recorder,
                    new SessionTracker(fileStore, sessionId), store, nativeComponent, anrComponent, lagComponent, reporter);
            // The user id is set before install, so events recorded from the first moment carry
            // it.
            if (userProvider.getUserId() != null) sessionManager.setUserId(userProvider.getUserId());
            // The current default handler is passed in so it can be chained.
            sessionManager.install(sessionId, Thread.getDefaultUncaughtExceptionHandler(), settings);
            sessionManager.registerConnectivityReceiver(context);
            new CrashEventRecorder(this);
            // Subscribes to session changes and privacy-switch changes.
            subscriber.subscribe(ApmSession.class, new CrashEventHandler(this, 0));
            subscriber.subscribe(PrivacySwitchProvider.class, new CrashEventHandler(this, 1));
            return true;
        } catch (Exception e) {
            Logger.getLogger().e("Crash analysis could not be set up.", e);
            return false;
        }
    }

    /** Closes the sessions of earlier runs and sends their reports. */
    void startInBackground(SettingProvider settings) {
        // Finalising runs on the serial queue, after any tasks already queued, while the cached
        // reports are sent directly. This requires prepare to have succeeded.
        queue.enqueue(() -> sessionManager.finalizeOpenSessions());
        // The "crash" rule is fetched asynchronously and handed over as it is.
        sessionManager.sendCachedReports(settings.getEventRuleAsync("crash"));
    }

    void updateHistory(List<LogEntry> history) {
        recorder.setHistory(history);
    }

    void log(String message) {
        // Uses the wall clock for the event time.
        sessionManager.recordSessionEvent(System.currentTimeMillis(), message);
    }

    void recordException(Throwable throwable) {
        // Records the calling thread as the thread of the non-fatal exception.
        sessionManager.recordNonFatalException(Thread.currentThread(), throwable);
    }

    void recordException(ExceptionModel model) {
        sessionManager.recordException(model);
    }

    void setCustomKey(String key, String value) {
        sessionManager.setCustomKey(key, value);
    }

    void setCustomKeys(Map<String, String> values) {
        sessionManager.setCustomValues(values);
    }

    void setUserId(String id) {
        sessionManager.setUserId(id);
    }
}
