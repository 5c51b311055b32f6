// Stands for the APM SDK's ReportWithSession: the events of one session, sent together.
package com.aliyun.emas.apm.session;

import org.json.JSONArray;

public final class ReportWithSession {
    public final String sessionId;
    public final JSONArray events;

    public ReportWithSession(String sessionId, JSONArray events) {
        this.sessionId = sessionId;
        this.events = events;
    }
}
