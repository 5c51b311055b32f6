// Stands for the crash SDK's ANR handler: told the path of an ANR trace.
package com.aliyun.emas.apm.crash.internal;

public interface CrashAnalysisAnrHandler {
    void onArnDetected(String tracePath);
}
