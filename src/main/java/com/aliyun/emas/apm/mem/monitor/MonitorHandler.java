/*
 * Dispatches the three monitor messages on the monitor thread. One is the periodic rule check.
 * Another is a report pass that records which sessions already have reports and enqueues sending
 * them. The third is a cleanup pass over leftover session directories that prunes them and starts
 * analysis of what remains. The check reschedules itself only after a passing run, so a fired rule
 * or a prior dump ends the cycle.
 */
package com.aliyun.emas.apm.mem.monitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.mem.monitor.javaleak.analysis.HeapAnalysisService;
import com.aliyun.emas.apm.mem.monitor.javaleak.send.JavaLeakService;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

class MonitorHandler extends Handler {
    public static final int MSG_CHECK_MEM = 1;
    public static final int MSG_REPORT_SESSION_DATA = 2;
    public static final int MSG_SESSION_CLEANUP = 3;

    final MemoryMonitor monitor;
    final StorageDirs storage;
    final Logger logger;

    public MonitorHandler(MemoryMonitor monitor, Looper looper, StorageDirs storage, Logger logger) {
        super(looper);
        this.monitor = monitor;
        this.storage = storage;
        this.logger = logger;
    }

    public static int compareByAge(File f1, File f2) {
        return Long.compare(f1.lastModified(), f2.lastModified());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_MEM:
                onMemCheck();
                break;
            case MSG_REPORT_SESSION_DATA:
                onSessionReport();
                break;
            case MSG_SESSION_CLEANUP:
                onSessionCleanup();
                break;
            default:
        }
    }

    /**
     * Keeps up to six session dirs in FileAgeComparator order and deletes the rest, along with any
     * dir named in analyzedSessions; only kept dirs count toward six. For example, with eight dirs
     * where the second was reported, the second is deleted, the next six are kept and the eighth
     * is deleted.
     */
    private void onSessionCleanup() {
        File openSessionsDir = storage.getOpenSessionsDir();
        File[] sessionDirs = openSessionsDir.listFiles();
        if (null == sessionDirs || sessionDirs.length <= 0) {
            logger.d("no history open session need to analysis");
            return;
        }
        List<File> list = new ArrayList<>(Arrays.asList(sessionDirs));
        Collections.sort(list, new FileAgeComparator());
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            File item = list.get(i);
            if (count < 6) {
                // The analyzed test only applies while fewer than six are kept. It is skipped when
                // no report pass has set the set yet.
                if (null != monitor.getAnalyzedSessions() && monitor.getAnalyzedSessions().contains(item.getName())) {
                    // 清理已分析的
                    logger.d("delete session=" + item.getName() + " as has been analysis");
                    FileUtils.INSTANCE.delete(item);
                    continue;
                }
                // 最多保留6次会话
                count++;
            } else {
                logger.d("the number of open session exceeds 6, delete session=" + item.getName());
                FileUtils.INSTANCE.delete(item);
            }
        }
        logger.i("exist " + count + " history open session");
        // Analysis gets a null config when the synchronous rule is not an AnalysisConfig, plus the
        // current session id and true.
        if (count > 0) {
            final SettingProvider p = monitor.getSettingProvider();
            EventRule eventRule = p.getEventRuleSync("mem_leak");
            HeapAnalysisService.Companion.startAnalysis(monitor.getContext(),
                    eventRule instanceof AnalysisConfig ? (AnalysisConfig) eventRule : null,
                    monitor.getSessionId(), true);
        }
    }

    /**
     * Report file names are cut at the first dot to get session ids, so abc.1.json becomes abc.
     * The new set replaces any earlier one, and sending is enqueued only when the reports dir has
     * files.
     */
    private void onSessionReport() {
        File reportsDir = storage.getReportsDir();
        File[] reportFiles = reportsDir.listFiles();
        if (null == reportFiles || reportFiles.length <= 0) {
            return;
        }
        monitor.setAnalyzedSessions(new HashSet());
        for (File reportFile : reportFiles) {
            String name = reportFile.getName();
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf('.'));
            }
            monitor.getAnalyzedSessions().add(name);
        }
        logger.i("exist " + reportFiles.length + " java memory data, start to report");
        JavaLeakService.Companion.enqueueSend(monitor.getContext(), monitor.getSessionId(), true);
    }

    /**
     * A dump already taken in this session stops scheduling without rerunning the rules.
     */
    private void onMemCheck() {
        if (monitor.isDumpedInSession()) {
            monitor.pauseMonitoring();
            return;
        }
        boolean pass = monitor.runChecks();
        if (pass) {
            monitor.resumeMonitoring();
        } else {
            monitor.pauseMonitoring();
        }
    }
}
