/*
 * Runs a singleton monitor on a background HandlerThread that periodically evaluates memory rules
 * and, once one fires, captures a diagnostic snapshot of the session. start2 filters to the main
 * process and supported SDK levels, then fetches the "mem_leak" rule asynchronously.
 * startMonitoring stores the collaborators once, creates the MonitorHandler and schedules the
 * check, report and cleanup messages. Each check samples MemoryTracker and runs the rules in
 * order; on the first hit it either dumps session files plus an hprof, subject to sampling, or
 * gives up, and in both cases monitoring stops. Lifecycle events pause and resume the periodic
 * check.
 */
package com.aliyun.emas.apm.mem.monitor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.hprof.dump.ForkJvmHeapDumper;
import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.lifecycle.LifecycleObserver;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.mem.monitor.javaleak.analysis.HeapAnalysisService;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.AppInfo;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.user.UserProvider;
import com.aliyun.emas.apm.util.AppUtils;
import com.aliyun.emas.apm.util.FileUtils;
import com.aliyun.emas.apm.util.NetworkUtils;
import com.aliyun.emas.apm.util.ProcessUtils;
import com.aliyun.emas.apm.util.SampleUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述: 自管理的内存监控器。 </p>
 */
public class MemoryMonitor {

    public static MemoryMonitor getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Class initialization creates the single instance on first access through the private
     * constructor.
     */
    public abstract static class SingletonHolder {
        private static MemoryMonitor instance = new MemoryMonitor();

        public static MemoryMonitor getInstance() {
            return instance;
        }
    }

    /**
     * checkRules walks this list in order and stops at the first rule that fires, so later rules
     * are skipped on that pass. ForceDumpRule, the one requestDump flags, is consulted first. The
     * counting rules keep their streaks in these shared instances across checks.
     */
    private final List<MemoryRule> rules = Collections.unmodifiableList(Arrays.asList(
            new ForceDumpRule(),
            new MemUsageRule(),
            new MemGrowthRule(),
            new ThreadCountRule(),
            new FdCountRule()));
    /**
     * Guards startMonitoring so only the first enabled rule delivery creates the thread and
     * handler. The scheduling methods also bail out while it is false.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    private String sessionId;
    /**
     * Read by onMemCheck to stop scheduling further checks once a dump has been attempted.
     */
    private boolean dumpedInSession;
    /**
     * Null before startMonitoring and after stopMonitoring; every poster checks it before use.
     */
    private Handler handler;
    private HandlerThread monitorThread;
    private Logger logger;
    private Context context;
    private Reporter reporter;
    private LifecycleObserver lifecycleObserver;
    private StorageDirs storage;
    private SettingProvider settingProvider;
    private StartupTime startupTime;
    private UserProvider userProvider;
    private String channel;
    private PrivacySwitchProvider privacySwitchProvider;

    /**
     * Session names that already have report files. MonitorHandler rebuilds this set on each
     * report pass that finds files and reads it during cleanup. It stays null until such a pass.
     */
    private Set analyzedSessions;

    private MemoryMonitor() {
    }

    SettingProvider getSettingProvider() {
        return settingProvider;
    }

    boolean isDumpedInSession() {
        return dumpedInSession;
    }

    /**
     * Package-level entry for MonitorHandler; true means no rule fired and the next check should
     * be scheduled.
     */
    boolean runChecks() {
        return checkRules();
    }

    Set getAnalyzedSessions() {
        return analyzedSessions;
    }

    void setAnalyzedSessions(Set analyzedSessions) {
        this.analyzedSessions = analyzedSessions;
    }

    Context getContext() {
        return context;
    }

    String getSessionId() {
        return sessionId;
    }

    /**
     * Returns false both when no AnalysisConfig rule is available and when a rule fired, and
     * either result makes onMemCheck cancel the pending check. Only a clean pass over every rule
     * returns true.
     */
    private boolean checkRules() {
        EventRule eventRule = settingProvider.getEventRuleSync("mem_leak");
        if (!(eventRule instanceof AnalysisConfig)) {
            logger.d("cannot get rule, stop track mem leak");
            return false;
        }
        // Samples once before the rules run, because MemUsageRule and MemGrowthRule read
        // MemoryTracker's current and previous samples without sampling themselves.
        MemoryTracker.getInstance().sample();
        for (MemoryRule rule : rules) {
            if (rule.check((AnalysisConfig) eventRule)) {
                logger.i("track mem problem, reason=" + rule.getReason());
                // Sampling only decides whether to dump. Monitoring stops in both branches, so one
                // fired rule leads to at most one dump attempt per start.
                final boolean hitSample = SampleUtils.INSTANCE.hitSample(eventRule.getSampleRate());
                if (hitSample) {
                    try {
                        dumpSession((AnalysisConfig) eventRule);
                    } catch (Throwable e) {
                        logger.d("dump mem failed", e);
                    } finally {
                        // Runs in finally so a dump that throws still tears down the handler and
                        // thread.
                        stopMonitoring();
                    }
                } else {
                    logger.d("not hit sample, give up dump mem");
                    stopMonitoring();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Records the logger before the process check, so getLogger has a value even in secondary
     * processes, which return early. startMonitoring runs in the success listener with whatever
     * rule the async fetch yields.
     */
    public void start2(Application application, final String sessionId, final StorageDirs storage, final SettingProvider provider,
                       final UserProvider userProvider, final ApmOptions options,
                       final PrivacySwitchProvider privacy,
                       final Logger logger,
                       final StartupTime startupTime,
                       final Reporter reporter) {
        this.logger = logger;
        // 监控应用内存和性能表现，非主进程不回捞
        if (!ProcessUtils.isMainProcess(application)) {
            return;
        }
        int sdkVersion = Build.VERSION.SDK_INT;
        // SDK levels above 36 skip monitoring; level 36 itself still starts.
        if (sdkVersion > 36) {
            logger.i("current version is " + sdkVersion + " , above 36, give up start mem monitor");
            return;
        }

        final MemoryMonitor that = this;
        // The transform is registered before the rule is requested, and checkRules later requires
        // the fetched "mem_leak" rule to be an AnalysisConfig.
        provider.setTransform("mem_leak", new RuleTransform());
        provider.getEventRuleAsync("mem_leak").addOnSuccessListener(
                rule -> that.startMonitoring(logger, provider, storage, application, sessionId, reporter, userProvider, options, privacy, startupTime, rule));
    }

    /**
     * Posts to the monitor thread rather than setting the flag directly, so ForceDumpRule is only
     * touched on the thread that runs the checks. Does nothing before start or after stop.
     */
    public void requestDump() {
        if (!this.started.get()) {
            return;
        }
        if (null == this.handler) {
            return;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                for (MemoryRule rule : rules) {
                    if (rule instanceof ForceDumpRule) {
                        ((ForceDumpRule) rule).setForceDump(true);
                    }
                }
            }
        });
    }

    public Reporter getReporter() {
        return reporter;
    }

    /**
     * A null or disabled rule returns with started still false. Once started, later calls return
     * without touching any state.
     */
    private void startMonitoring(final Logger logger, final SettingProvider provider, final StorageDirs storage, final Application application,
                                 final String sessionId, final Reporter reporter, final UserProvider userProvider, final ApmOptions options,
                                 final PrivacySwitchProvider privacy, final StartupTime startupTime, final EventRule eventRule) {
        if (null == eventRule || !eventRule.isEnable()) {
            logger.i("mem monitor is disabled, give up start");
            return;
        }
        if (!this.started.compareAndSet(false, true)) {
            return;
        }
        this.settingProvider = provider;
        this.storage = storage;
        this.context = application.getApplicationContext();
        this.sessionId = sessionId;
        this.reporter = reporter;
        this.userProvider = userProvider;
        this.channel = options.getChannel();
        this.privacySwitchProvider = privacy;
        this.startupTime = startupTime;

        // Background-priority thread whose looper runs every check, report, cleanup and force-dump
        // post.
        this.monitorThread = new HandlerThread("ApmJavaMemMonitor", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        this.monitorThread.start();
        this.handler = new MonitorHandler(this, monitorThread.getLooper(), storage, logger);
        // Removes any observer left from earlier, so lifecycle events are not delivered twice.
        if (null != lifecycleObserver) {
            AppLifecycleSubject.getInstance().removeObserver(lifecycleObserver);
        }
        this.lifecycleObserver = new MonitorLifecycleObserver(this);
        AppLifecycleSubject.getInstance().addObserver(lifecycleObserver);
        // The delays are 5000 ms for the check, 5500 ms for the report and 6000 ms for cleanup. On
        // the same looper this means the report pass rebuilds analyzedSessions before cleanup
        // reads it.
        this.scheduleCheck();
        this.scheduleReport();
        this.scheduleSessionCleanup();
    }

    public Logger getLogger() {
        return logger;
    }

    /**
     * Writes sibling files that share the current epoch-millis prefix into this session's
     * directory, then forks a heap dump. For example, now = 123 gives 123.device, 123.custom-keys,
     * 123.internal-keys, 123.user, 123.network, 123.mem, 123.sdk, 123.app and 123.hprof.
     */
    private void dumpSession(AnalysisConfig rule) throws JSONException {
        if (this.dumpedInSession) {
            logger.d("has dump in session, give up dump");
            return;
        }
        // Set before any work, so an exception partway through still counts as this session's
        // single dump.
        this.dumpedInSession = true;
        long now = System.currentTimeMillis();

        // 1. dump session key attributes
        SessionAttributes keyAttributes = SessionAttributes.instance;
        // Added on top of the readings the rules already stored. The whole attribute set is
        // serialized to .internal-keys below, so the rule readings travel with the dump.
        keyAttributes.put("javaMemSampleRate", Double.toString(rule.getSampleRate()));
        keyAttributes.put("startedTime", Long.toString(now));
        keyAttributes.put("launchTime", Long.toString(startupTime.getEpochMillis()));

        // 2. dump device info
        File deviceFile = this.storage.getSessionFile(sessionId, now + ".device");
        StringBuilder deviceInfo = DeviceInfoCollector.instance.collect(context);
        writeToFile(deviceInfo.toString(), deviceFile);

        // 3. dump custom keys
        File customKeysFile = this.storage.getSessionFile(sessionId, now + ".custom-keys");
        JSONArray customKeysJson = CustomKeyStore.instance.toJson();
        writeToFile(customKeysJson.toString(), customKeysFile);
        File internalkeysFile = this.storage.getSessionFile(sessionId, now + ".internal-keys");
        JSONArray internalKeysJson = keyAttributes.toJson();
        writeToFile(internalKeysJson.toString(), internalkeysFile);

        // 4. dump user info
        File infoFile = this.storage.getSessionFile(sessionId, now + ".user");
        String userId = this.userProvider.getUserId();
        String userNick = this.userProvider.getUserNick();
        // Written only when an id or nick exists, and it holds just the non-empty fields.
        if (!TextUtils.isEmpty(userId) || !TextUtils.isEmpty(userNick)) {
            JSONObject infoJson = new JSONObject();
            try {
                if (!TextUtils.isEmpty(userId)) {
                    infoJson.put("id", userId);
                }
                if (!TextUtils.isEmpty(userNick)) {
                    infoJson.put("nick", userNick);
                }
                writeToFile(infoJson.toString(), infoFile);
            } catch (JSONException ignore) {
            }
        }

        // 5. dump network info
        dumpNetworkInfo(now);

        // 6. dump mem
        dumpMemoryInfo(now);

        // 7. dump sdk
        dumpSdkInfo(now);

        // 8. dump app
        dumpAppInfo(now);

        // 9. dump hprof
        File hprofFile = this.storage.getSessionFile(sessionId, now + ".hprof");
        boolean dumped = ForkJvmHeapDumper.getInstance().dump(hprofFile.getAbsolutePath());
        // 10. analysis
        if (dumped) {
            try {
                // An interrupt only cuts this pause short; analysis proceeds either way.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // ignored
            }
            analyzeHeap(hprofFile, rule);
        } else {
            logger.d("dump hprof failed");
            FileUtils.INSTANCE.delete(storage.getSessionDir(sessionId));
        }
    }

    private void dumpAppInfo(long now) throws JSONException {
        File appFile = storage.getSessionFile(sessionId, now + ".app");
        String name = context.getPackageName();
        String version = AppUtils.INSTANCE.getVersionName(context);
        int versionCode = AppUtils.INSTANCE.getVersionCode(context);
        AppInfo app = new AppInfo(name, version, versionCode, channel);
        String data = app.toJson().toString();
        writeToFile(data, appFile);
    }

    private void dumpSdkInfo(long now) throws JSONException {
        File sdkFile = storage.getSessionFile(sessionId, now + ".sdk");
        Sdk sdk = new Sdk("1.6.0", "ApmMemMonitor");
        String data = sdk.toJson().toString();
        writeToFile(data, sdkFile);
    }

    /**
     * A missing or empty hprof drops the session directory. Otherwise analysis starts only while
     * the ratio from this check's sample, not re-read after the dump, is below the raw configured
     * max usage threshold. That value has no 0.9 fallback here, so 0 skips analysis, as does a
     * ratio of 0.95 against 0.9; the files then stay in open-sessions for a later cleanup pass.
     */
    private void analyzeHeap(File hprofFile, AnalysisConfig rule) {
        if (!hprofFile.exists() || hprofFile.length() == 0) {
            FileUtils.INSTANCE.delete(storage.getSessionDir(sessionId));
            return;
        }
        float k = MemoryTracker.getInstance().getCurrent().getUsageRatio();
        if (k < rule.getMaxUsageThreshold()) {
            logger.d("start analysis heap for session=" + sessionId);
            HeapAnalysisService.Companion.startAnalysis(context, rule, sessionId, false);
        } else {
            logger.d("mem usage is too high(" + k + "), give up analysis heap for session=" + sessionId);
        }
    }


    /**
     * Reads this process's Debug.MemoryInfo through ActivityManager and flattens the raw stats map
     * into tab-separated key/value lines under memoryStat. If no info comes back or a put fails,
     * the JSON built so far is still written, which is at least "{}".
     */
    private void dumpMemoryInfo(long now) {
        File memoryFile = this.storage.getSessionFile(sessionId, now + ".mem");
        JSONObject memJson = new JSONObject();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] processMemoryInfo = mActivityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        if (null != processMemoryInfo && processMemoryInfo.length > 0) {
            Debug.MemoryInfo memory = processMemoryInfo[0];
            StringBuilder memData = new StringBuilder();
            Map<String, String> stats = memory.getMemoryStats();
            for (Map.Entry<String, String> entry : stats.entrySet()) {
                memData.append(entry.getKey()).append("\t").append(entry.getValue()).append("\n");
            }
            try {
                memJson.put("dalvikPrivateDirty", memory.dalvikPrivateDirty);
                memJson.put("dalvikPss", memory.dalvikPss);
                memJson.put("dalvikSharedDirty", memory.dalvikSharedDirty);
                memJson.put("nativePrivateDirty", memory.nativePrivateDirty);
                memJson.put("nativePss", memory.nativePss);
                memJson.put("nativeSharedDirty", memory.nativeSharedDirty);
                memJson.put("otherPrivateDirty", memory.otherPrivateDirty);
                memJson.put("otherPss", memory.otherPss);
                memJson.put("otherSharedDirty", memory.otherSharedDirty);
                memJson.put("totalSwappablePss", memory.getTotalSwappablePss());
                memJson.put("totalSharedDirty", memory.getTotalSharedDirty());
                memJson.put("totalSharedClean", memory.getTotalSharedClean());
                memJson.put("totalPss", memory.getTotalPss());
                memJson.put("totalPrivateDirty", memory.getTotalPrivateDirty());
                memJson.put("totalPrivateClean", memory.getTotalPrivateClean());
                memJson.put("memoryStat", memData.toString());
            } catch (JSONException e) {
                logger.e("cache memory info to file error. errorMsg:" + e.getMessage());
            }
        }
        writeToFile(memJson.toString(), memoryFile);
    }

    /**
     * When the privacy switch disallows network collection, both fields are written as empty
     * strings rather than omitted.
     */
    private void dumpNetworkInfo(long now) {
        File networkFile = this.storage.getSessionFile(sessionId, now + ".network");
        JSONObject networkJson = new JSONObject();
        try {
            networkJson.put("carrier", privacySwitchProvider.isCollectNetworkInfo() ? NetworkUtils.INSTANCE.getCarrier(context) : "");
            networkJson.put("access", privacySwitchProvider.isCollectNetworkInfo() ? NetworkUtils.INSTANCE.getNetworkType(context) : "");
        } catch (JSONException e) {
            logger.e("cache network info to file error. errorMsg:" + e.getMessage());
        }
        writeToFile(networkJson.toString(), networkFile);
    }

    /**
     * Empty data deletes any existing file instead of writing it. Otherwise the file is
     * overwritten, not appended, and write errors are dropped.
     */
    private void writeToFile(String data, File file) {
        if (TextUtils.isEmpty(data)) {
            file.delete();
            return;
        }

        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, false))) {
            bw.write(data);
            bw.flush();
        } catch (IOException exception) {
        }
    }

    private void scheduleSessionCleanup() {
        if (!started.get()) {
            return;
        }
        if (null == this.handler) {
            return;
        }
        this.handler.removeMessages(MonitorHandler.MSG_SESSION_CLEANUP);
        // Removing before sending keeps at most one pending cleanup message.
        this.handler.sendEmptyMessageDelayed(MonitorHandler.MSG_SESSION_CLEANUP, 6000);
    }

    private void scheduleReport() {
        if (!started.get()) {
            return;
        }
        if (null == this.handler) {
            return;
        }
        // Removing before sending keeps at most one pending report message.
        this.handler.removeMessages(MonitorHandler.MSG_REPORT_SESSION_DATA);
        this.handler.sendEmptyMessageDelayed(MonitorHandler.MSG_REPORT_SESSION_DATA, 5500);
    }

    private void scheduleCheck() {
        if (!this.started.get()) {
            return;
        }
        if (null == this.handler) {
            return;
        }
        // Removing before sending keeps at most one pending check, so repeated calls restart the
        // 5000 ms delay instead of stacking checks.
        this.handler.removeMessages(MonitorHandler.MSG_CHECK_MEM);
        this.handler.sendEmptyMessageDelayed(MonitorHandler.MSG_CHECK_MEM, 5000);
    }

    /**
     * Clears the shared key stores first, even if monitoring never started. started stays true, so
     * later scheduling and requestDump calls are stopped by the null handler check. Removing every
     * callback drops the pending check, report and cleanup messages, and quitSafely lets the
     * running message, such as the check that called this, return normally.
     */
    private void stopMonitoring() {
        CustomKeyStore.instance.clear();
        SessionAttributes.instance.clear();

        if (!this.started.get()) {
            return;
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (null != lifecycleObserver) {
            AppLifecycleSubject.getInstance().removeObserver(lifecycleObserver);
            lifecycleObserver = null;
        }
        if (null != monitorThread && monitorThread.isAlive()) {
            monitorThread.quitSafely();
        }
        monitorThread = null;
    }

    /**
     * Only the periodic check is cancelled; report and cleanup messages stay queued.
     */
    void pauseMonitoring() {
        this.cancelPendingCheck();
    }

    /**
     * Restarts the 5000 ms delay rather than checking at once.
     */
    void resumeMonitoring() {
        this.scheduleCheck();
    }

    private void cancelPendingCheck() {
        if (!started.get()) {
            return;
        }
        if (null == this.handler) {
            return;
        }
        this.handler.removeMessages(MonitorHandler.MSG_CHECK_MEM);
    }


}
