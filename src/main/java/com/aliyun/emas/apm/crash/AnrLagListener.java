/*
 * Adapts one CrashHandlerListener to both the ANR and the lag handler interfaces, so a single
 * listener receives both kinds of report. ANR text goes to onAnr and lag details go to onLag,
 * unchanged.
 */
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrHandler;
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagHandler;
import com.aliyun.emas.apm.crash.internal.lag.LagInfo;

public final class AnrLagListener implements CrashAnalysisAnrHandler, CrashAnalysisLagHandler {
    public final CrashHandlerListener listener;

    public AnrLagListener(CrashHandlerListener listener) {
        this.listener = listener;
    }

    @Override // com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrHandler
    public void onArnDetected(String str) {
        this.listener.onAnr(str);
    }

    @Override // com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagHandler
    public void onLagCaught(LagInfo lagInfo) {
        this.listener.onLag(lagInfo);
    }
}
