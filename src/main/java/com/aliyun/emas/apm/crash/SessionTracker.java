// Stands for the crash SDK's SessionTracker: the log lines of the open crash session (files "session.log").
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.crash.internal.persistence.FileStore;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class SessionTracker {
    private final FileStore fileStore;
    /**
     * Volatile so that a session started on one thread is seen by recordEvent on another;
     * recordEvent copies it once, so the check and the write use the same id.
     */
    private volatile String sessionId;

    SessionTracker(FileStore fileStore, String sessionId) {
        this.fileStore = fileStore;
        this.sessionId = sessionId;
    }

    void startSession(String id) {
        sessionId = id;
    }

    void recordEvent(long timestamp, String event) {
        String id = sessionId;
        // Events are dropped without notice when no session is set or the FileStore no longer
        // lists that id as open.
        if (id == null || !fileStore.hasOpenSession(id)) return;
        // Opened in append mode, one line per event as "<timestamp> <event>", e.g. "1700 tap\n"; a
        // write failure is swallowed and the event is lost.
        try (FileWriter w = new FileWriter(fileStore.getOpenSessionFile(id, "session.log"), true)) {
            w.write(timestamp + " " + event + "\n");
        } catch (IOException ignored) {
        }
    }

    static String readLog(FileStore fileStore, String id) {
        File log = new File(fileStore.getOpenSessionDir(id), "session.log");
        try {
            // Reads the whole log as UTF-8; a missing file and a read error both yield null, never
            // an empty string.
            return log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
