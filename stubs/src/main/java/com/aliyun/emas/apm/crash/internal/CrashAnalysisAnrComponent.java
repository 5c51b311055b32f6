// Stands for the crash SDK's ANR component interface.
package com.aliyun.emas.apm.crash.internal;

public interface CrashAnalysisAnrComponent {
    void setAnrHandler(CrashAnalysisAnrHandler handler);

    void prepareAnrSession(String sessionId);

    boolean isAnrDetectedSupported();
}
