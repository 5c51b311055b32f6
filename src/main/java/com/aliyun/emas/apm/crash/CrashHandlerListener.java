/*
 * Connects ANR and lag detection to the session manager. When run, call() gives each detection
 * component its own AnrLagListener bound to this object, and onAnr and onLag turn their callbacks
 * into manager calls. The two paths share state through the manager: onAnr raises the
 * crash-in-progress flag and stamps the ANR time, and onLag reads both to drop lags that are
 * already covered.
 */
package com.aliyun.emas.apm.crash;

import android.os.SystemClock;

import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.lag.LagInfo;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Registers the ANR and lag handlers and forwards their events to the session manager.
 */
class CrashHandlerListener implements Callable<Void> {
    final CrashSessionManager sessionManager;

    public CrashHandlerListener(CrashSessionManager sessionManager) {

        this.sessionManager = sessionManager;
    }

    @Override
    public Void call() throws Exception {

        sessionManager.getAnrComponent()
                .setAnrHandler(
                        new AnrLagListener(this));
        sessionManager.getLagComponent()
                .setLagHandler(
                        new AnrLagListener(this));
        return null;
    }

    void onAnr(String path) {
        File file = new File(path);
        // Make sure we have retrieved an ANR trace before proceeding.
        if (!file.exists()) {

            return;
        }

        // Raising the flag first makes hasCrashOccurred true while the ANR is written, so lag and
        // exception paths back off meanwhile.
        sessionManager.getCrashInProgress().set(true);
        sessionManager.getLastAnrTimestamp().set(SystemClock.elapsedRealtime());
        try {
            sessionManager.handleAnr(file);
        } catch (Exception e) {
            Logger.getLogger().e("An error occurred in the anr handler", e);
        } finally {
            // Cleared in finally so that a failing handleAnr cannot leave later events suppressed.
            sessionManager.getCrashInProgress().set(false);
        }
    }

    void onLag(LagInfo lagInfo) {
        if (lagInfo == null) {

            return;
        }

        if (sessionManager.hasCrashOccurred()) {

            return;
        }

        long startTime = lagInfo.getStartElapsedRealtime();
        long endTime = lagInfo.getEndElapsedRealtime();
        long anrStartTime = sessionManager.getLastAnrTimestamp().get();
        // Both sides are elapsedRealtime values. While no ANR has occurred the stored 0 never
        // exceeds a start time, so the lag passes. Example: a lag from 1000 to 6000 with an ANR at
        // 3000 is skipped.
        if (anrStartTime > startTime && anrStartTime < endTime) {
            Logger.getLogger().d("skipped lag event as has handled as anr");
            return;
        }
        sessionManager.handleLag(lagInfo);
    }
}
