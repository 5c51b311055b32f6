// Stands for the crash SDK's lag handler: told of each main-thread lag.
package com.aliyun.emas.apm.crash.internal.lag;

public interface CrashAnalysisLagHandler {
    void onLagCaught(LagInfo lagInfo);
}
