// Stands for the APM SDK's ApmSession: the id of this run of the app, sent with every report.
package com.aliyun.emas.apm;

import java.util.UUID;

public final class ApmSession {
    private final String sessionId = UUID.randomUUID().toString().replace("-", "");

    public String getSessionId() {
        return sessionId;
    }
}
