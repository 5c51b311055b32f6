// Stands for the crash SDK's SessionInfo: who and what a report is about (device id, APM session, app, installer).
package com.aliyun.emas.apm.crash;

/**
 * Holds the four values exactly as passed to the constructor; nothing is checked or copied, so a
 * null argument comes back as null from its accessor.
 */
final class SessionInfo {
    private final String utdid;
    private final String sessionId;
    private final String appName;
    private final String installerName;

    SessionInfo(String utdid, String sessionId, String appName, String installerName) {
        this.utdid = utdid;
        this.sessionId = sessionId;
        this.appName = appName;
        this.installerName = installerName;
    }

    String utdid() { return utdid; }

    String sessionId() { return sessionId; }

    String appName() { return appName; }

    String installerName() { return installerName; }
}
