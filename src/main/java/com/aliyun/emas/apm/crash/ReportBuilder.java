// Stands for the crash SDK's ReportBuilder.
package com.aliyun.emas.apm.crash;

import android.content.Context;

import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;
import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport.Session.Event;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;
import com.aliyun.emas.apm.keyvalue.CustomKeyValue;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a crash session knows about the app at the time (user, custom keys, internal keys, logs, network, lifecycle
 * history). It is kept in the session's "metadata.json", written on the task queue (ReportCallable), and added to
 * each event written for that session.
 */
class ReportBuilder {
    /**
     * Caps each key map at 64 distinct keys: with 64 present, a new key is dropped while an
     * existing key can still be overwritten.
     */
    private static final int MAX_KEYS = 64;
    /**
     * Volatile so getSessionId can read it without taking the builder's lock.
     */
    private volatile String sessionId;
    private final FileStore fileStore;
    private final SerialTaskQueue queue;
    private String userId;
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private final Map<String, String> internalKeys = new LinkedHashMap<>();
    private final List<String> logs = new ArrayList<>();
    /**
     * Never written to or read from metadata.json and setHistory enqueues no write, so the history
     * lives only in memory and reaches reports only through decorate.
     */
    private final List<LogEntry> history = new ArrayList<>();
    /**
     * The network type sits in the entry's file name and the subtype in its file path; only the
     * file name is stored and put into reports.
     */
    private FileEntry network;

    ReportBuilder(String sessionId, FileStore fileStore, SerialTaskQueue queue) {
        this.sessionId = sessionId;
        this.fileStore = fileStore;
        this.queue = queue;
    }

    static ReportBuilder forSession(String sessionId, FileStore fileStore, SerialTaskQueue queue) {
        ReportBuilder builder = new ReportBuilder(sessionId, fileStore, queue);
        // Restores any state already saved in the session's metadata.json before the builder is
        // handed out.
        loadReport(builder);
        return builder;
    }

    String getSessionId() {
        return sessionId;
    }

    private void store() {
        // Setters only enqueue a ReportCallable tagged 1 on the serial queue, so they return under
        // the lock without waiting for file I/O and the file is written later.
        queue.enqueue(new ReportCallable(this, 1));
    }

    private static void put(Map<String, String> map, String key, String value) {
        // A null key throws before anything is stored; in setCustomValues this leaves earlier
        // entries of the batch in the map with no write enqueued.
        if (key == null) throw new IllegalArgumentException("Custom attribute key must not be null.");
        if (!map.containsKey(key) && map.size() >= MAX_KEYS) return;
        // Keys are stored trimmed and null values become the empty string, so setCustomKey(" a ",
        // null) stores "a" mapped to "".
        map.put(key.trim(), value == null ? "" : value);
    }

    synchronized void setSessionId(String id) {
        sessionId = id;
        // The write runs against file(), which follows sessionId, so the current state lands in
        // the new session's metadata.json.
        store();
    }

    /** Binds to the new session and records the app's present state there. */
    void attachContext(Context context, String id) {
        // The network entry is set under the lock first so the write enqueued by setSessionId
        // already contains it.
        synchronized (this) {
            network = new FileEntry();
            network.setFileName(ConnectivityUtils.getNetworkType(context));
            network.setFilePath(ConnectivityUtils.getNetworkSubtype(context));
        }
        setSessionId(id);
    }

    synchronized void setUserId(String id) {
        userId = id;
        store();
    }

    synchronized void setCustomKey(String key, String value) {
        put(customKeys, key, value);
        store();
    }

    synchronized void setCustomValues(Map<String, String> values) {
        // Each entry goes through put, so the 64-key cap and trimming apply, but only one write is
        // enqueued for the whole batch.
        for (Map.Entry<String, String> e : values.entrySet()) put(customKeys, e.getKey(), e.getValue());
        store();
    }

    synchronized void setCustomAttribute(String key, String value) {
        put(internalKeys, key, value);
        store();
    }

    synchronized void setCustomLogs(List<String> customLogs) {
        // Replaces the whole log list instead of appending to it.
        logs.clear();
        logs.addAll(customLogs);
        store();
    }

    synchronized void setNetworkInfo(FileEntry entry) {
        network = entry;
        store();
    }

    synchronized void setHistory(List<LogEntry> entries) {
        history.clear();
        history.addAll(entries);
    }

    synchronized String logsText() {
        // No logs gives null rather than an empty string; ["a", "b"] gives "a\nb".
        return logs.isEmpty() ? null : String.join("\n", logs);
    }

    private static List<CrashAnalysisReport.CustomAttribute> attributes(Map<String, String> map) {
        List<CrashAnalysisReport.CustomAttribute> list = new ArrayList<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            list.add(CrashAnalysisReport.CustomAttribute.builder().setKey(e.getKey()).setValue(e.getValue()).build());
        }
        // The result is ordered by CrashFileComparator built with 1, not by insertion order.
        Collections.sort(list, new CrashFileComparator(1));
        return list;
    }

    /** The event with this session's state added to its application part. */
    synchronized Event decorate(Event event, CustomKeyValueProvider appKeys, boolean withNetwork) {
        Map<String, String> keys = new LinkedHashMap<>();
        // App-wide keys go in first and the session's custom keys after, so on a shared key the
        // session wins: app "k"="1" and session "k"="2" yield "2".
        if (appKeys != null) for (CustomKeyValue kv : appKeys.getCachedCustomKeyValues()) keys.put(kv.getKey(), kv.getValue());
        keys.putAll(customKeys);
        Event.Application.Builder app = event.getApp().toBuilder()
                .setCustomAttributes(attributes(keys)).setInternalKeys(attributes(internalKeys));
        if (userId != null) app.setUser(CrashAnalysisReport.User.builder().setId(userId).build());
        // Network is added only when the caller asks for it and one is known, and only its file
        // name is used as the access value.
        if (withNetwork && network != null) {
            app.setNetwork(CrashAnalysisReport.Network.builder().setAccess(network.getFileName()).build());
        }
        // Controllers are set only when history is non-empty, so an event's existing controllers
        // stay untouched otherwise.
        if (!history.isEmpty()) {
            List<Event.Application.Controller> controllers = new ArrayList<>();
            for (LogEntry e : history) {
                controllers.add(Event.Application.Controller.builder().setName(e.controller).setEvent(e.action)
                        .setTimestamp(e.timestamp).build());
            }
            app.setControllers(controllers);
        }
        return event.toBuilder().setApp(app.build()).build();
    }

    private File file() {
        // The path follows the current sessionId, so after setSessionId reads and writes move to
        // the new session's directory.
        return new File(fileStore.getOpenSessionDir(sessionId), "metadata.json");
    }

    private static JSONObject json(Map<String, String> map) {
        return new JSONObject(map);
    }

    static Object loadReport(ReportBuilder b) {
        synchronized (b) {
            try {
                File f = b.file();
                // No file means nothing to restore, and the builder keeps its in-memory state.
                if (!f.isFile()) return null;
                JSONObject json = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                b.userId = json.optString("userId", null);
                JSONObject keys = json.optJSONObject("customKeys");
                // Loaded keys go straight into the maps, bypassing put, so neither trimming nor
                // the 64-key cap applies to them.
                for (Iterator<String> it = keys != null ? keys.keys() : Collections.emptyIterator(); it.hasNext(); ) {
                    String k = it.next();
                    b.customKeys.put(k, keys.getString(k));
                }
                JSONObject internal = json.optJSONObject("internalKeys");
                for (Iterator<String> it = internal != null ? internal.keys() : Collections.emptyIterator(); it.hasNext(); ) {
                    String k = it.next();
                    b.internalKeys.put(k, internal.getString(k));
                }
                JSONArray logs = json.optJSONArray("logs");
                for (int i = 0; logs != null && i < logs.length(); i++) b.logs.add(logs.getString(i));
                // Only the network type is restored; the subtype is not in the file and stays
                // unset.
                if (json.has("network")) {
                    b.network = new FileEntry();
                    b.network.setFileName(json.getString("network"));
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    static Object storeReport(ReportBuilder b) {
        synchronized (b) {
            // Nothing is written while the session is not open, so state set before that stays
            // only in memory until a later write.
            if (!b.fileStore.hasOpenSession(b.sessionId)) return null;
            try {
                JSONObject json = new JSONObject().put("customKeys", json(b.customKeys))
                        .put("internalKeys", json(b.internalKeys)).put("logs", new JSONArray(b.logs))
                        .putOpt("userId", b.userId).putOpt("network", b.network != null ? b.network.getFileName() : null);
                // The whole file is replaced on each write, holding the builder's lock, so setters
                // wait until it finishes.
                Files.write(b.file().toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /** Writes the state now, on the caller's thread. */
    static Object submitReport(ReportBuilder b) {
        return storeReport(b);
    }

    /** Drops the logs once they went into a report. */
    static Object clearReport(ReportBuilder b) {
        synchronized (b) {
            // The logs are cleared under the lock even when the write below is skipped because the
            // session is not open.
            b.logs.clear();
        }
        return storeReport(b);
    }

    /** One value of the state, read when asked. */
    static final class ReportField {
        private final java.util.concurrent.Callable<Object> reader;

        ReportField(java.util.concurrent.Callable<Object> reader) {
            this.reader = reader;
        }

        static Object readValue(ReportField field) {
            try {
                // Any exception from the reader turns into null, so null can mean either a failed
                // read or a null value.
                return field.reader.call();
            } catch (Exception e) {
                return null;
            }
        }
    }
}
