// Stands for the crash SDK's native crash handler.
package com.aliyun.emas.apm.crash.internal;

public interface CrashAnalysisNativeHandler {
    void onNativeCaught();
}
