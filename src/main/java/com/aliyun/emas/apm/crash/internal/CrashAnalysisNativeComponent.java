// Stands for the crash SDK's native crash component interface.
package com.aliyun.emas.apm.crash.internal;

/**
 * Per-session contract keyed by one id: prepareNativeSession sets a session up, and the other
 * calls look up its crash data and files by that same id.
 */
public interface CrashAnalysisNativeComponent {
    void setNativeHandler(CrashAnalysisNativeHandler handler);

    void prepareNativeSession(String sessionId);

    boolean hasCrashDataForSession(String sessionId);

    NativeSessionFileProvider getSessionFileProvider(String sessionId);
}
