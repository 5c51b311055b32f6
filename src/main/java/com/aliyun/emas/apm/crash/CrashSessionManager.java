/*
 * Tracks crash sessions and turns fatal crashes, ANRs, lags, native crashes and recorded
 * exceptions into written reports. The current session is the first ID in the repository's sorted
 * set. Opening a session prepares the ANR and native components and writes a start record. Closing
 * one records exit info or native crash data for it before writing an end record. Fatal crashes,
 * ANRs and exceptions that must go out now write their report, close the current session, open a
 * fresh one, and then send reports if the "crash" event rule is enabled. Most work runs as tasks
 * on taskScheduler. hasCrashOccurred, fed by the exception handler and the ANR flag, makes later
 * events back off.
 */
package com.aliyun.emas.apm.crash;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrComponent;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeHandler;
import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.NativeSessionFileProvider;
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagComponent;
import com.aliyun.emas.apm.crash.internal.lag.LagInfo;
import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;
import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.util.SampleUtils;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Opens and closes crash sessions and writes and sends crash, ANR, lag and exception reports.
 */
class CrashSessionManager {
    private final Context context;

    private final SerialTaskQueue taskScheduler;
    private final CrashConfig dataCollector;
    private final FileStore fileStore;
    private final AppConfig eventCollector;
    private final ReportBuilder crashRecorder;
    private final SessionTracker sessionTracker;
    private final CrashUtils crashRepository;
    private final CrashAnalysisNativeComponent nativeComponent;
    private final CrashAnalysisAnrComponent anrComponent;
    private final CrashAnalysisLagComponent lagComponent;
    /**
     * Set by CrashHandlerListener while an ANR is being written, and read through hasCrashOccurred
     * so that other paths skip their work meanwhile.
     */
    private final AtomicBoolean crashInProgress;
    /**
     * SystemClock.elapsedRealtime of the latest ANR, and 0 until one occurs; CrashHandlerListener
     * compares it with lag windows to drop lags already reported as an ANR.
     */
    private final AtomicLong lastAnrTimestamp;
    /**
     * Created in install; until then hasCrashOccurred depends only on crashInProgress.
     */
    private CrashExceptionHandler exceptionHandler;
    /**
     * Set in install. handleAnr, recordNonFatalException and recordException call it directly, so
     * they rely on install having run first.
     */
    private SettingProvider settingProvider = null;
    /**
     * Completed with false by sendCachedReports when the repository holds no crash reports.
     */
    final TaskCompletionSource              crashReportsSent       = new TaskCompletionSource();
    final TaskCompletionSource              sendCompletion         = new TaskCompletionSource();
    /**
     * Completed with null once pending reports have been handed to the repository for sending.
     */
    final TaskCompletionSource              cachedReportsSent      = new TaskCompletionSource();
    final Reporter                          reporter;
    final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Only stores the collaborators; no session is opened and no handler is installed until
     * install is called.
     */
    public CrashSessionManager(Context appContext,
                               SerialTaskQueue                 taskScheduler,
                               CrashConfig dataCollector,
                               FileStore                       fileStore,
                               AppConfig   eventCollector,
                               ReportBuilder recorder,
                               SessionTracker                  sessionTracker,
                               CrashUtils repository,
                               CrashAnalysisNativeComponent    nativeComponent,
                               CrashAnalysisAnrComponent       anrComponent,
                               CrashAnalysisLagComponent       lagComponent,
                               Reporter reporter) {
        context = appContext;

        this.taskScheduler = taskScheduler;
        this.dataCollector = dataCollector;
        this.fileStore = fileStore;
        this.eventCollector = eventCollector;
        this.crashRecorder = recorder;
        this.sessionTracker = sessionTracker;
        this.crashRepository = repository;
        this.nativeComponent = nativeComponent;
        this.anrComponent = anrComponent;
        this.lagComponent = lagComponent;
        this.reporter = reporter;
        crashInProgress = new AtomicBoolean(false);
        lastAnrTimestamp = new AtomicLong(0);
    }

    CrashAnalysisAnrComponent getAnrComponent() {
        return anrComponent;
    }

    CrashAnalysisLagComponent getLagComponent() {
        return lagComponent;
    }

    AtomicBoolean getCrashInProgress() {
        return crashInProgress;
    }

    AtomicLong getLastAnrTimestamp() {
        return lastAnrTimestamp;
    }

    public void setUserId(String identifier) {
        crashRecorder.setUserId(identifier);
    }

    public void setSessionId(String sessionId) {
        crashRecorder.setSessionId(sessionId);
    }

    public boolean hasCrashOccurred() {
        // True once the installed uncaught-exception handler has seen a crash, or while an ANR is
        // being handled; before install only the ANR flag counts.
        return (exceptionHandler != null && exceptionHandler.hasCrashed()) || crashInProgress.get();
    }

    /**
     * A null, missing, directory or zero-length file counts as absent.
     */
    private static boolean isNonEmptyFile(File file) {
        return file != null && file.exists() && file.isFile() && file.length() > 0;
    }

    private static boolean isNonEmptyReport(File file) {
        return file != null && file.exists() && file.isFile() && file.length() > 0;
    }

    /**
     * Writes the process exit reasons recorded by the system (API 30+) for the given session.
     */
    private void recordExitInfo(@NonNull String specificSessionId) {
        String sessionId = specificSessionId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Asks for this app's own exit records (null package) from any process (pid 0), with
            // no count limit (0).
            List applicationExitInfos = ((ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE)).getHistoricalProcessExitReasons(null, 0, 0);
            if (applicationExitInfos.size() != 0) {
                // A tracker and builder bound to this sessionId are made here instead of reusing
                // the fields, so the exit info is filed under the session being closed.
                SessionTracker sessionTracker = new SessionTracker(fileStore, sessionId);
                ReportBuilder reportBuilder = ReportBuilder.forSession(sessionId, fileStore, taskScheduler);
                crashRepository.writeExitInfo(sessionId, applicationExitInfos, sessionTracker, reportBuilder);
            } else {
                Logger.getLogger().v("No ApplicationExitInfo available. Session: " + sessionId);
            }
        } else {
            Logger.getLogger().v("ANR feature enabled, but device is API " + Build.VERSION.SDK_INT);
        }
    }

    /**
     * Order matters here. The provider is stored first, and the session open is queued ahead of
     * the task that registers the ANR and lag handlers. The JVM-wide default handler is then
     * replaced with one that wraps defaultHandler. Native crashes mark whichever session is
     * current at the moment they are caught.
     */
    public void install(final String sessionId, final Thread.UncaughtExceptionHandler defaultHandler, SettingProvider provider) {
        this.settingProvider = provider;
        openSessionAsync(sessionId);
        CrashExceptionHandler.ExceptionListener listener = new CrashExceptionHandler.ExceptionListener() {
            @Override
            public void onUncaughtException(SettingProvider provider, Thread thread, Throwable ex) {
                handleUncaughtException(provider, thread, ex);
            }
        };
        exceptionHandler = new CrashExceptionHandler(listener, provider, defaultHandler, nativeComponent);
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        nativeComponent.setNativeHandler(new CrashAnalysisNativeHandler() {
            @Override
            public void onNativeCaught() {
                final String sessionId = getSessionId();
                // With no open session there is nothing to tag, so the native crash is not marked.
                if (sessionId == null) {
                    return;
                }
                crashRepository.markNativeCrash(sessionId);
            }
        });
        // Runs CrashHandlerListener.call on the queue, which registers the ANR and lag handlers.
        taskScheduler.enqueue(new CrashHandlerListener(this));
    }

    public void setCustomAttribute(String key, String value) {
        // A rejected attribute is rethrown in debuggable builds so the mistake surfaces, and is
        // only logged otherwise.
        try{
            crashRecorder.setCustomAttribute(key, value);
        }catch (IllegalArgumentException e){
            if (context != null && DeviceUtils2.isDebuggable(context)) {
                throw e;
            }else {
                Logger.getLogger().e("Attempting to set custom attribute with null key, ignoring.");
            }
        }
    }

    public boolean finalizeOpenSessions() {
        // Must run on the queue's worker thread; the assertion enforces this.
        taskScheduler.assertOnWorkerThread();

        // Finalizing after a crash is skipped and returns false, as does any exception thrown
        // while closing.
        if (hasCrashOccurred()) {
            Logger.getLogger().w("Skipping session finalization because a crash has already occurred.");
            return false;
        }
        Logger.getLogger().v("Finalizing previously open sessions.");
        try {
            // includeCurrent true keeps the first session ID open and closes the second one; see
            // closeSessions.
            closeSessions(/*includeCurrent=*/ true);
        } catch (Exception ex) {
            Logger.getLogger().e("Unable to finalize previously open sessions.", ex);
            return false;
        }
        Logger.getLogger().v("Closed all previously open sessions.");
        return true;
    }

    public void handleUncaughtException(SettingProvider provider, Thread thread, Throwable ex) {
        // curtime false makes recordFatalException block the crashing thread until the report task
        // completes.
        recordFatalException(provider, thread, ex, /*curtime=*/ false);
    }

    /**
     * Synchronized so that concurrent crashes queue their report tasks one at a time. With curtime
     * false (the uncaught path) the caller waits on the task, the new session gets no context, and
     * sendReports receives null. With curtime true it returns at once, the new session gets
     * context attached, and sendReports receives the crashed session's ID.
     */
    public synchronized void recordFatalException(final SettingProvider provider, final Thread thread, final Throwable ex, boolean curtime) {
        Logger.getLogger().d("Handling uncaught exception \"" + ex + "\" from thread " + thread.getName());
        // Holds wall-clock milliseconds, captured before queueing so that the report keeps the
        // crash time rather than the time the task runs.
        final long timestampSeconds = System.currentTimeMillis();
        final boolean synchronous = curtime;
        final Task enqueuedTask =
                taskScheduler.enqueueSafely(
                        new Callable() {
                            @Override
                            public Task call() {
                                final String sessionId = getSessionId();
                                // If we can't find the session id for crash, we can't do much about it.
                                if (sessionId == null) {
                                    Logger.getLogger().e("Tried to write a fatal exception while no session was open.");
                                    // Completes with null so a waiting caller is released without
                                    // a report.
                                    return Tasks.forResult(null);
                                }

                                crashRepository.writeFatalException(
                                        ex,
                                        thread,
                                        sessionId,
                                        timestampSeconds
                                );

                                // Rotating right after the write closes the crashed session and
                                // gives anything recorded later a fresh ID.
                                closeSession();
                                openSession(new FloatingLifecycleObserver().newSessionId(), synchronous);

                                final Executor executor = taskScheduler.getExecutor();
                                // The send waits for the crash event rule; a missing or disabled
                                // rule leaves the report written but unsent.
                                return provider
                                        .getEventRuleAsync("crash")
                                        .onSuccessTask(
                                                executor,
                                                new SuccessContinuation<EventRule, Void>() {
                                                    @Override
                                                    public Task<Void> then(@Nullable EventRule settingsData)
                                                            throws Exception {
                                                        return sendIfEnabled(settingsData);
                                                    }

                                                    Task<Void> sendIfEnabled(@Nullable EventRule eventRule) {
                                                        if (eventRule == null || !eventRule.isEnable()) {
                                                            Logger.getLogger()
                                                                    .w("Cannot send reports at crash time as crash isn't enabled");
                                                            return Tasks.forResult(null);
                                                        }
                                                        return Tasks.whenAll(
                                                                crashRepository.sendReports(executor, synchronous ? sessionId : null));
                                                    }
                                                });
                            }
                        });

        // Only the uncaught path waits. A TimeoutException from awaitTask is logged as a settings
        // timeout, and any other exception is logged too, so the crashing thread carries on
        // afterwards.
        if (!synchronous) {
            try {
                CrashTaskRunner.awaitTask(enqueuedTask);
            } catch (TimeoutException e2) {
                Logger.getLogger().e("Cannot send reports. Timed out while fetching settings.");
            } catch (Exception e) {
                Logger.getLogger().e("Error handling uncaught exception", e);
            }
        }
    }

    /**
     * Uses the metadata files to determine the best time to time the session.
     *
     * <pre>
     *   1. Minidump file's timestamp if valid
     *   2. Application exit info's timestamp if valid
     *   3. Tombstone info's timestamp if valid
     *   4. Current time
     * </pre>
     *
     * @param minidumpFile
     * @param anrInfo
     * @param tombstoneFile
     * @return The timestamp of the session
     */
    private static long getSessionTimestamp(
            @Nullable File minidumpFile,
            @Nullable CrashAnalysisReport.ApplicationExitInfo anrInfo,
            @Nullable File tombstoneFile) {
        long timestamp;
        // Example: an empty minidump and no exit info but a non-empty tombstone file gives the
        // tombstone's last-modified time.
        if (isNonEmptyFile(minidumpFile)) {
            timestamp = minidumpFile.lastModified();
        } else if (anrInfo != null) {
            timestamp = anrInfo.getTimestamp();
        } else if (isNonEmptyReport(tombstoneFile)) {
            timestamp = tombstoneFile.lastModified();
        } else {
            // Fallback to current time
            timestamp = System.currentTimeMillis();
        }
        return timestamp;
    }

    private static boolean isNativeCrashMissing(
            @Nullable File minidumpFile,
            @Nullable CrashAnalysisReport.ApplicationExitInfo anrInfo,
            @Nullable File tombstoneFile) {
        // True only when all three sources are absent, in which case writeNativeEvent writes
        // nothing.
        return !isNonEmptyFile(minidumpFile)
                && anrInfo == null
                && !isNonEmptyReport(tombstoneFile);
    }

    /**
     * Always returns eight entries, plus a ninth tombstone entry when there is no exit info. The
     * minidump and tombstone entries carry a null file when theirs is missing or empty; the other
     * entries pass the provider's file as it is.
     */
    public static List<FileSource> collectCrashFiles(NativeSessionFileProvider nativeFileProvider, CrashAnalysisReport.ApplicationExitInfo anrInfo) {
        ArrayList<FileSource> results = new ArrayList<>();

        results.add(new CrashFileEntry("crash_meta_file", "metadata", nativeFileProvider.getMetadataFile()));
        results.add(minidumpFileEntry(nativeFileProvider));
        results.add(new CrashFileEntry("crash_memory_file", "meminfo", nativeFileProvider.getMeminfoFile()));
        results.add(new CrashFileEntry("crash_status_info", "status", nativeFileProvider.getStatusFile()));
        results.add(new CrashFileEntry("crash_logcat", "logcat", nativeFileProvider.getLogcatFile()));
        results.add(new CrashFileEntry("crash_maps", "maps", nativeFileProvider.getMapsFile()));
        results.add(new CrashFileEntry("crash_fds", "fds", nativeFileProvider.getFdsFile()));
        results.add(new CrashFileEntry("crash_java_stack", "javastack", nativeFileProvider.getJavaStackFile()));
        // The tombstone info file is only added when there is no application exit info
        if (anrInfo == null) {
            File tombstoneInfoFile = nativeFileProvider.getTombstoneInfoFile();
            FileSource tombstoneFileEntry = new CrashFileEntry ("crash_tombstone_info", "tombstone", isNonEmptyReport(tombstoneInfoFile) ? tombstoneInfoFile : null);
            results.add(tombstoneFileEntry);
        }
        return results;
    }

    private static FileSource minidumpFileEntry(NativeSessionFileProvider nativeFileProvider) {
        File minidumpFile = nativeFileProvider.getMinidumpFile();
        return new CrashFileEntry("minidump_file","minidump", isNonEmptyFile(minidumpFile) ? minidumpFile : null);
    }

    /**
     * Runs on the thread that delivered the ANR, not on the queue, and does not wait for the send
     * it starts.
     */
    public void handleAnr(File anrFile) {
        Logger.getLogger().d("Handling anr for session: " + getSessionId());
        final long timestampSeconds = System.currentTimeMillis();
        // Re-read here; this is the session the trace is written under before rotation.
        final String sessionId = getSessionId();
        // If we can't find the session id for crash, we can't do much about it.
        if (sessionId == null) {
            Logger.getLogger().e("Tried to write a anr while no session was open.");
            return;
        }
        // readFileText returns null on any read error, and isEmpty treats null and an empty trace
        // alike, so either case ends handling without a report.
        String anrTrace = readFileText(anrFile);
        if (TextUtils.isEmpty(anrTrace)) {
            Logger.getLogger().e("tried to read trace.anr while no data was read.");
            return;
        }

        crashRepository.writeAnr(anrTrace, sessionId, timestampSeconds);

        // As with fatal crashes, the session that saw the ANR is closed and a new one is opened
        // with context attached.
        closeSession();
        openSession(new FloatingLifecycleObserver().newSessionId(), /*attached=*/ true);

        final Executor executor = taskScheduler.getExecutor();
        // The returned task is neither kept nor awaited; a missing or disabled rule only logs a
        // warning.
        settingProvider
                .getEventRuleAsync("crash")
                .onSuccessTask(
                        executor,
                        new SuccessContinuation<EventRule, Void>() {
                            @Override
                            public Task<Void> then(@Nullable EventRule settingsData)
                                    throws Exception {
                                return sendIfEnabled(settingsData);
                            }

                            Task<Void> sendIfEnabled(@Nullable EventRule eventRule) {
                                if (eventRule == null || !eventRule.isEnable()) {
                                    Logger.getLogger()
                                            .w("Cannot send reports at crash time as crash isn't enabled");
                                    return Tasks.forResult(null);
                                }
                                return Tasks.whenAll(
                                        crashRepository.sendReports(executor, /*reportAppSessionId=*/ null));
                            }
                        });
    }

    /**
     * Reads the whole file as UTF-8 in 8192-char chunks. A missing file raises
     * FileNotFoundException, which is an IOException, so it also yields null.
     */
    private static String readFileText(File file) {
        try (BufferedReader reader =
                     new BufferedReader(
                             new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[8192];
            int charsRead;

            while ((charsRead = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, charsRead);
            }
            return sb.toString();

        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes a lag event for the current session and reports it.
     * @param lagInfo
     */
    public void handleLag(LagInfo lagInfo) {
        Logger.getLogger().d("Handling lag for session: " + getSessionId());
        final String sessionId = getSessionId();
        if (sessionId == null) {
            Logger.getLogger().e("Tried to write a lag while no session was open.");
            return;
        }
        // The report time comes from getStartTime, not from the elapsed-realtime bounds that
        // CrashHandlerListener compared.
        long timestamp = lagInfo.getStartTime();
        // Lags do not rotate the session, and a null JSON from the repository means nothing is
        // reported.
        JSONObject jsonObject = crashRepository.buildLagReport(lagInfo, sessionId, timestamp);
        if (jsonObject != null) {
            // Passes the lag's own sample rate on to the reporter.
            ReportData reportData = new ReportData("lag", timestamp, null, jsonObject, new Sdk("4.1.0", "crashAnalysis"), null, lagInfo.getSampleRate(), null, null, null, null, false, null);
            reporter.report(reportData);
        }
    }

    public Task sendCachedReports(final Task task) {
        // With nothing cached, crashReportsSent is completed with false and an already finished
        // task is returned, so callers never wait on the queue.
        if (!crashRepository.hasCrashReports()) {
            Logger.getLogger().v("No crash reports are available to be sent.");

            crashReportsSent.trySetResult(false);
            return Tasks.forResult(null);
        }
        Logger.getLogger().v("Crash reports are available to be sent.");
        // task is expected to deliver the crash EventRule. The send runs on the queue's executor
        // only after that task succeeds and the rule is enabled.
        return taskScheduler.enqueueSafely(

                new Callable()
            {
            @Override
            public Task call() throws Exception {
                Logger.getLogger().d("Sending cached crash reports...");
                        final Executor executor = taskScheduler.getExecutor();
                        return task.onSuccessTask(
                        executor,
                        new SuccessContinuation<EventRule, Void>() {
                            @Override
                            public Task<Void> then(@Nullable EventRule settingsData)
                                    throws Exception {
                                return sendIfEnabled(settingsData);
                            }

                            Task<Void> sendIfEnabled(@Nullable EventRule eventRule) {
                                if (eventRule == null || !eventRule.isEnable()) {
                                    Logger.getLogger()
                                            .w("Cannot send reports at crash time as crash isn't enabled");
                                    return Tasks.forResult(null);
                                }
                                crashRepository.sendPendingReports(executor);
                                // trySetResult ignores a second completion, so repeated sends do
                                // not throw here.
                                cachedReportsSent.trySetResult(null);
                                return Tasks.forResult(null);
                            }
                            });
            }
            });
    }

    public void recordSessionEvent(final long timestamp,final String event) {
        taskScheduler.enqueue(
                new Callable() {
                    @Override
                    public @Nullable Void call() {
                        // Checked when the task runs, not when it is queued, so events queued just
                        // before a crash are dropped.
                        if (!hasCrashOccurred()) {
                            sessionTracker.recordEvent(timestamp, event);
                        }
                        return null;
                    }
                });
    }

    /**
     * Records a non-fatal exception for the current session.
     *
     * @param throwable the {@code exception} that should be recorded
     */
    public void recordNonFatalException(@NonNull final Thread thread, @NonNull final Throwable throwable) {
        // Captured on the calling thread so the report keeps the time of the call, not the time of
        // the later queued write.
        final long timestamp = System.currentTimeMillis();
        taskScheduler.enqueueRunnable(new Runnable() {
            @Override
            public void run() {
                EventRule eventRule = settingProvider.getEventRuleSync("crash");
                // The checks run in order: the rule must be a CrashEventRule and enabled, the
                // sample must hit, no crash may have occurred, and a session must be open. Any
                // failure drops the exception with only a log line.
                if (!(eventRule instanceof CrashEventRule)) {
                    Logger.getLogger().d("give up record custom exception as no rule");
                    return;
                }
                if (!eventRule.isEnable()) {
                    Logger.getLogger().d("give up record custom exception as not enable");
                    return;
                }
                double sampleRate = eventRule.getSampleRate();
                CrashEventRule crashEventRule = (CrashEventRule) eventRule;
                // A non-null override replaces the rule's rate; for example, a rate of 0.1 with an
                // override of 1.0 samples at 1.0.
                if (crashEventRule.getSampleRateOverride() != null) {
                    sampleRate = crashEventRule.getSampleRateOverride().doubleValue();
                }
                if (!SampleUtils.INSTANCE.hitSample(sampleRate)) {
                    Logger.getLogger().d("give up record custom exception as not hit sample");
                    return;
                }

                if (hasCrashOccurred()) {
                    return;
                }
                String sessionId = getSessionId();
                if (sessionId == null) {
                    Logger.getLogger()
                            .w("Tried to write a non-fatal exception while no session was open.");
                    return;
                }

                crashRepository.writeNonFatalException(
                        throwable,
                        thread,
                        sessionId,
                        timestamp);

                // When the repository says this session has reached the rule's limit, the session
                // is rotated and reports are sent at once.
                boolean shouldSendNow = crashRepository.shouldSendNow(sessionId, crashEventRule.getRuleLimit());

                if (shouldSendNow) {
                    closeSession();
                    final Executor executor = taskScheduler.getExecutor();
                    // Rotation comes before the send, so later exceptions go to a fresh session.
                    openSession(new FloatingLifecycleObserver().newSessionId(), true);
                    crashRepository.sendReports(executor, null);
                }
            }
        });
    }

    /**
     * Records an exception for the current session.
     *
     * @param custom the {@code exception} that should be recorded
     */
    public void recordException(@NonNull final ExceptionModel custom) {
        final long timestamp = System.currentTimeMillis();
        // Urgent exceptions must pass the rate limit in isQueueFull before anything is queued.
        // When it trips, the exception is dropped, but a requested app exit still happens.
        // Non-urgent exceptions never touch the limiter.
        if (custom.isUrgent() && isQueueFull(timestamp)) {
            Logger.getLogger().d("Dropping log exception due to queue being full: "
                    + getSessionId());
            if (custom.isQuitApp()) {
                AppLifecycleSubject.getInstance().exitApp();
            }
            return;
        }

        taskScheduler.enqueueRunnable(new Runnable() {
            @Override
            public void run() {
                // Same gates as recordNonFatalException: rule type, enabled flag, sample rate with
                // override, crash state and open session.
                EventRule eventRule = settingProvider.getEventRuleSync("crash");
                if (!(eventRule instanceof CrashEventRule)) {
                    Logger.getLogger().d("give up record custom exception as no rule");
                    return;
                }
                if (!eventRule.isEnable()) {
                    Logger.getLogger().d("give up record custom exception as not enable");
                    return;
                }
                double sampleRate = eventRule.getSampleRate();
                CrashEventRule crashEventRule = (CrashEventRule) eventRule;
                if (crashEventRule.getSampleRateOverride() != null) {
                    sampleRate = crashEventRule.getSampleRateOverride().doubleValue();
                }
                if (!SampleUtils.INSTANCE.hitSample(sampleRate)) {
                    Logger.getLogger().d("give up record custom exception as not hit sample");
                    return;
                }

                if (hasCrashOccurred()) {
                    return;
                }
                String sessionId = getSessionId();
                if (sessionId == null) {
                    Logger.getLogger()
                            .w("Tried to write exception while no session was open.");
                    return;
                }

                crashRepository.writeException(
                        custom,
                        sessionId,
                        timestamp);

                // Urgent exceptions rotate the session, then either exit the app or send at once.
                // A non-urgent exception that asks to quit exits without rotating or sending here.
                // Any other exception is sent only when the session has reached the rule's limit.
                if (custom.isUrgent()) {
                    closeSession();
                    final Executor executor = taskScheduler.getExecutor();
                    openSession(new FloatingLifecycleObserver().newSessionId(), true);
                    if (custom.isQuitApp()) {
                        AppLifecycleSubject.getInstance().exitApp();
                    } else {
                        crashRepository.sendReports(executor, null);
                    }
                } else if (custom.isQuitApp()) {
                    AppLifecycleSubject.getInstance().exitApp();
                } else {
                    boolean shouldSendNow = crashRepository.shouldSendNow(sessionId, crashEventRule.getRuleLimit());
                    if (shouldSendNow) {
                        closeSession();
                        final Executor executor = taskScheduler.getExecutor();
                        openSession(new FloatingLifecycleObserver().newSessionId(), true);
                        crashRepository.sendReports(executor, null);
                    }
                }
            }
        });
    }

    public void setCustomLogs(List<String> customLogs) {
        crashRecorder.setCustomLogs(customLogs);
    }

    public void setCustomKey(String key, String value) {
        // Same policy as setCustomAttribute: rethrown in debuggable builds and logged otherwise.
        try {
            crashRecorder.setCustomKey(key, value);
        } catch (IllegalArgumentException e) {
            if (context != null && DeviceUtils2.isDebuggable(context)) {
                throw e;
            } else {
                Logger.getLogger().e("Attempting to set custom attribute with null key, ignoring.");
            }
        }
    }

    public void setCustomValues(Map<String, String> values) {
        crashRecorder.setCustomValues(values);
    }

    /**
     * Queued so that the session is opened on the worker thread; no context is attached for this
     * session.
     */
    public void openSessionAsync(final String sessionId){
        taskScheduler.enqueue(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                openSession(sessionId, false);
                return null;
            }
        });
    }

    private void openSession(
            final String activeSessionId,
            final Boolean attachContext) {
        final long startedAt = System.currentTimeMillis();
        Logger.getLogger().d("Opening a new session with ID " + activeSessionId);
        // The ANR and native components are prepared for the ID before the tracker starts and the
        // start record is written.
        anrComponent.prepareAnrSession(activeSessionId);
        nativeComponent.prepareNativeSession(activeSessionId);
        // 记录当前的上下文信息
        if (attachContext && activeSessionId != null) {
            crashRecorder.attachContext(context, activeSessionId);
        }
        sessionTracker.startSession(activeSessionId);
        crashRepository.writeSessionStart(activeSessionId, startedAt);
    }

    public void closeSession() {
        closeSessions(/*includeCurrent=*/ false);
    }

    private void closeSessions(boolean includeCurrent) {
        // Copied into a list so sessions can be picked by position. Example with IDs [a, b, c]:
        // includeCurrent true needs at least two IDs, closes b and names a as next; false needs
        // one, closes a and names no next session.
        final List<String> openSessionIds = new ArrayList<>(crashRepository.listSessionIds());
        if (openSessionIds.size() <= (includeCurrent ? 1 : 0)) {
            Logger.getLogger().v("No open sessions to be closed.");
            return;
        }
        final String currentSessionId = openSessionIds.get(includeCurrent ? 1 : 0);
        // System exit info is recorded only when the ANR component cannot detect ANRs itself.
        if (!anrComponent.isAnrDetectedSupported()) {
            recordExitInfo(currentSessionId);
        }

        // Write the native crash if the native component has crash data for this session
        if (nativeComponent.hasCrashDataForSession(currentSessionId)) {
            writeNativeEvent(currentSessionId);
        }

        // Mark this Session as complete in any persisted Sessions
        final long endedAt = System.currentTimeMillis();
        final String nextSessionId = includeCurrent ? openSessionIds.get(0) : null;
        // The end record gets the wall-clock time, -1 as it stands, and the next ID.
        crashRepository.writeSessionEnd(endedAt, -1, nextSessionId);
    }

    private void writeNativeEvent(String specificSessionId) {
        Logger.getLogger().v("write native event for session " + specificSessionId);
        NativeSessionFileProvider nativeFileProvider =
                nativeComponent.getSessionFileProvider(specificSessionId);
        File minidumpFile = nativeFileProvider.getMinidumpFile();
        File tombstoneFile = nativeFileProvider.getTombstoneInfoFile();
        CrashAnalysisReport.ApplicationExitInfo applicationExitInfo = nativeFileProvider.getApplicationExitInto();
        // Nothing is written when no minidump, exit info or tombstone is present.
        if (isNativeCrashMissing(minidumpFile, applicationExitInfo, tombstoneFile)) {
            Logger.getLogger().w("No native core present for session " + specificSessionId);
            return;
        }
        final long sessionStartTimestamp =
                getSessionTimestamp(minidumpFile, applicationExitInfo, tombstoneFile);
        // The path must already be a directory; otherwise the native event is abandoned.
        final File nativeFileDir = fileStore.getNativeSessionDir(specificSessionId);
        if (!nativeFileDir.isDirectory()) {
            Logger.getLogger().w("Couldn't create directory to store native session files, aborting.");
            return;
        }

        List<FileSource> crashFiles = collectCrashFiles(nativeFileProvider, applicationExitInfo);
        // Archives the collected files into the session's native directory, then writes the crash
        // record with the same entry list, the exit info and a builder bound to this session.
        GzipFileArchiver.archiveEntries(nativeFileDir, crashFiles);

        final ReportBuilder reportBuilder =
                ReportBuilder.forSession(specificSessionId, fileStore, taskScheduler);
        crashRepository.writeNativeCrash(sessionStartTimestamp, specificSessionId, crashFiles
                , applicationExitInfo, reportBuilder);
    }

    /**
     * Returns the first of the open session IDs, or null when no session is open.
     */
    @Nullable
    private String getSessionId() {
        // Re-read on every call, so two calls can see different IDs if sessions rotate in between.
        SortedSet<String> ids = crashRepository.listSessionIds();
        if (!ids.isEmpty()) {
            return ids.first();
        }
        return null;
    }

    /**
     * Wall-clock times of the most recent urgent exceptions, kept to at most ten by isQueueFull.
     */
    private final ArrayDeque<Long> recentCrashTimes = new ArrayDeque<>();

    /**
     * 判读crash队列中crash是否过多，是的话抛弃部分早前的crash
     *
     * @param timestampMs
     */
    private synchronized boolean isQueueFull(long timestampMs) {
        // Every call is appended first, dropped ones included. With fewer than ten entries the
        // queue is never full. Otherwise only the last ten are kept, and it is full when the
        // oldest of them is under 60000 ms old. Example: calls at 0, 1000 … 9000 ms make the tenth
        // see 9000 − 0 < 60000, so it is dropped. An eleventh at 70000 trims 0, sees 70000 − 1000
        // ≥ 60000, and passes.
        recentCrashTimes.addLast(timestampMs);
        if (recentCrashTimes.size() < 10) {
            return false;
        }

        while (recentCrashTimes.size() > 10) {
            recentCrashTimes.pollFirst(); // discard oldest element
        }

        Long oldestTimeStamp = recentCrashTimes.peekFirst();
        return oldestTimeStamp != null && timestampMs - oldestTimeStamp < 1 * 60 * 1000;
    }

    public void registerConnectivityReceiver(Context context) {
        // On each connectivity broadcast, rereads the network type and subtype and hands them to
        // the report builder. The type goes in the entry's file-name slot and the subtype in its
        // file-path slot.
        BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String networkType = ConnectivityUtils.getNetworkType(context);

                String strength = ConnectivityUtils.getNetworkSubtype(context);
                FileEntry networkModel = new FileEntry();
                networkModel.setFileName(networkType);
                networkModel.setFilePath(strength);
                crashRecorder.setNetworkInfo(networkModel);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registers on the context passed in, which shadows the field of the same name.
        context.registerReceiver(connectivityReceiver, filter);
    }
}
