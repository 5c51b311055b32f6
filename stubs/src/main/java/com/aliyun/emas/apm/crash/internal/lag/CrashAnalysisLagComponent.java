// Stands for the crash SDK's lag (jank) component interface.
package com.aliyun.emas.apm.crash.internal.lag;

public interface CrashAnalysisLagComponent {
    void setLagHandler(CrashAnalysisLagHandler handler);
}
