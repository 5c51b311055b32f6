// Stands for the crash SDK's LogEntry: one recorded lifecycle step (who and what, when).
package com.aliyun.emas.apm.crash;

public final class LogEntry {
    public final long timestamp;
    public final String controller;
    public final String action;

    public LogEntry(long timestamp, String controller, String action) {
        this.timestamp = timestamp;
        this.controller = controller;
        this.action = action;
    }
}
