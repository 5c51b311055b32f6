// Stands for the crash SDK's crash store.
package com.aliyun.emas.apm.crash;

import android.content.Context;
import android.util.Base64;
import android.util.JsonReader;

import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.crash.internal.lag.LagInfo;
import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;
import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport.Session.Event;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.AppInfo;
import com.aliyun.emas.apm.report.DeviceInfo;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.google.android.gms.tasks.Task;
import com.google.firebase.encoders.annotations.Encodable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each open session is a folder (ReportFileStore "open-sessions/<id>") holding its start time, its events
 * ("event_*.json"), its log and metadata. Closing a session with events turns it into one report
 * ("reports/<id>.json", the encoded CrashAnalysisReport); sending hands each report to the Reporter and deletes it
 * once the gateway took it. Report values are encoded field by field as their @Encodable getters name them.
 */
class CrashUtils {
    private final Context context;
    private final FileStore fileStore;
    private final CrashReportAssembler assembler;
    private final ReportBuilder recorder;
    private final SerialTaskQueue queue;
    private final Reporter reporter;
    private final StartupTime startupTime;
    private final CustomKeyValueProvider appKeys;
    private final PrivacySwitchProvider privacy;
    /**
     * Keeps event file names unique when two events share a timestamp. It counts from 1 for each
     * CrashUtils instance.
     */
    private final AtomicInteger sequence = new AtomicInteger();

    CrashUtils(Context context, FileStore fileStore, CrashReportAssembler assembler, ReportBuilder recorder,
               SerialTaskQueue queue, Reporter reporter, StartupTime startupTime, CustomKeyValueProvider appKeys,
               PrivacySwitchProvider privacy) {
        this.context = context;
        this.fileStore = fileStore;
        this.assembler = assembler;
        this.recorder = recorder;
        this.queue = queue;
        this.reporter = reporter;
        this.startupTime = startupTime;
        this.appKeys = appKeys;
        this.privacy = privacy;
    }

    /**
     * Orders attributes by plain String comparison of keys, so "B" sorts before "a".
     */
    static int compareAttributes(CrashAnalysisReport.CustomAttribute a, CrashAnalysisReport.CustomAttribute b) {
        return a.getKey().compareTo(b.getKey());
    }

    /** Newest session first: session ids start with their start time. */
    SortedSet<String> listSessionIds() {
        // Ids are compared as strings in reverse. This gives newest first only while the leading
        // start times have the same number of digits.
        SortedSet<String> ids = new TreeSet<>(Collections.reverseOrder());
        ids.addAll(fileStore.listOpenSessions());
        return ids;
    }

    void writeSessionStart(String sessionId, long startedAt) {
        // Stored as decimal text, which sessionStart parses back.
        write(fileStore.getOpenSessionFile(sessionId, "start"), Long.toString(startedAt));
    }

    void markNativeCrash(String sessionId) {
        // A marker file holding the current wall-clock time.
        write(fileStore.getOpenSessionFile(sessionId, "native"), Long.toString(System.currentTimeMillis()));
    }

    void writeFatalException(Throwable ex, Thread thread, String sessionId, long timestamp) {
        // The type "java" marks a fatal event, and closeSession counts it as a crash.
        writeEvent(sessionId, assembler.buildEvent(ex, thread, "java", timestamp, 4, 8, true, startupTime));
    }

    void writeNonFatalException(Throwable ex, Thread thread, String sessionId, long timestamp) {
        // The type "error" is not among the types closeSession counts as a crash, so non-fatals
        // alone leave a session uncrashed.
        writeEvent(sessionId, assembler.buildEvent(ex, thread, "error", timestamp, 4, 8, false, startupTime));
    }

    void writeException(ExceptionModel model, String sessionId, long timestamp) {
        // Custom exceptions are built from the model and are never counted as a crash.
        writeEvent(sessionId, assembler.buildCustomEvent(model, "custom", timestamp));
    }

    void writeAnr(String trace, String sessionId, long timestamp) {
        CrashAnalysisReport.AnrPayload payload = CrashAnalysisReport.AnrPayload.builder().setTraceFile(trace).build();
        writeEvent(sessionId, assembler.buildAnrEvent(payload, timestamp, startupTime));
    }

    /** ANR exits the system recorded since the session started become ANR events of that session. */
    void writeExitInfo(String sessionId, List exitInfos, SessionTracker tracker, ReportBuilder builder) {
        // Falls back to this run's startup time when the session has no readable start file.
        long startedAt = sessionStart(sessionId);
        for (Object o : exitInfos) {
            android.app.ApplicationExitInfo info = (android.app.ApplicationExitInfo) o;
            // Keeps only ANR exits at or after the session start. Earlier exits belong to older
            // runs.
            if (info.getReason() != android.app.ApplicationExitInfo.REASON_ANR || info.getTimestamp() < startedAt) continue;
            String trace = null;
            // The trace is read whole as UTF-8. Any failure leaves the trace null, and the event
            // is still written.
            try (InputStream in = info.getTraceInputStream()) {
                if (in != null) trace = new String(readAll(in), StandardCharsets.UTF_8);
            } catch (Exception ignored) {
            }
            CrashAnalysisReport.ApplicationExitInfo exit = CrashAnalysisReport.ApplicationExitInfo.builder()
                    .setPid(info.getPid()).setReasonCode(info.getReason()).setRss(info.getRss()).setPss(info.getPss())
                    .setProcessName(info.getProcessName()).setTimestamp(info.getTimestamp())
                    .setImportance(info.getImportance()).setTraceFile(trace).build();
            // Decorated with the builder the caller passes in rather than builderFor, then stored
            // directly.
            store(sessionId, builder.decorate(assembler.buildExitEvent(exit, ProcessUtils2.currentProcessDetails(context),
                    ProcessUtils2.appProcessDetails(context)), appKeys, privacy.isCollectNetworkInfo()));
            // Also notes the exit in the tracker's log for this session.
            tracker.recordEvent(info.getTimestamp(), "anr exit of " + info.getProcessName());
        }
    }

    void writeNativeCrash(long timestamp, String sessionId, List<FileSource> files,
                          CrashAnalysisReport.ApplicationExitInfo exitInfo, ReportBuilder builder) {
        List<CrashAnalysisReport.FilesPayload.File> contents = new ArrayList<>();
        for (FileSource source : files) {
            // A file that cannot be opened or read, or that yields a null stream, is skipped while
            // the others are kept.
            try (InputStream in = source.openStream()) {
                if (in != null) contents.add(CrashAnalysisReport.FilesPayload.File.builder()
                        .setFilename(source.getName()).setContents(readAll(in)).build());
            } catch (Exception ignored) {
            }
        }
        CrashAnalysisReport.FilesPayload payload = CrashAnalysisReport.FilesPayload.builder().setFiles(contents).build();
        store(sessionId, builder.decorate(assembler.buildNativeEvent(timestamp, payload, exitInfo,
                ProcessUtils2.currentProcessDetails(context), ProcessUtils2.appProcessDetails(context)),
                appKeys, privacy.isCollectNetworkInfo()));
    }

    /** The lag as a one-event session, ready to report; null when it cannot be encoded. */
    JSONObject buildLagReport(LagInfo lag, String sessionId, long timestamp) {
        // Identical samples are merged by a linear search with Arrays.equals. Samples A, B, A
        // become distinct [A, B] with counts [2, 1].
        List<StackTraceElement[]> distinct = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (StackTraceElement[] sample : lag.getSamples()) {
            int i = 0;
            while (i < distinct.size() && !Arrays.equals(distinct.get(i), sample)) i++;
            if (i == distinct.size()) {
                distinct.add(sample);
                counts.add(0);
            }
            counts.set(i, counts.get(i) + 1);
        }
        List<Event.Application.Execution.LagPayload.Stack> stacks = new ArrayList<>();
        for (int i = 0; i < distinct.size(); i++) {
            // Each distinct stack is emitted once with the number of samples that matched it.
            stacks.add(Event.Application.Execution.LagPayload.Stack.builder().setCount(counts.get(i))
                    .setFrames(assembler.buildFrames(distinct.get(i), 4)).build());
        }
        Event.Application.Execution.LagPayload payload = Event.Application.Execution.LagPayload.builder()
                .setInterval(lag.getInterval()).setThreshold(lag.getThreshold()).setCost(lag.getCost())
                .setThreadCost(lag.getThreadCost()).setStacks(stacks).build();
        // Goes through builderFor, so the live recorder decorates the event when the id is this
        // run's session.
        Event event = decorate(sessionId, assembler.buildLagEvent(payload, timestamp, startupTime));
        try {
            // The report is returned rather than written to disk. Any encoding failure yields
            // null.
            return (JSONObject) encode(assembler.buildLagSession(sessionId, lag, Collections.singletonList(event)).build());
        } catch (Exception e) {
            return null;
        }
    }

    boolean shouldSendNow(String sessionId, int limit) {
        // Counts the session's event files. A limit of 0 or less disables this, and with a limit
        // of 3 it becomes true at the third event.
        return limit > 0 && fileStore.listOpenSessions(sessionId, new CrashFileFilter(1)).size() >= limit;
    }

    /** Closes every open session but the one to keep. */
    void writeSessionEnd(long endedAt, int exitCode, String keepSessionId) {
        for (String id : listSessionIds()) {
            // Every other open session is closed, including older ones found on disk.
            if (!id.equals(keepSessionId)) closeSession(id, endedAt);
        }
    }

    private void closeSession(String id, long endedAt) {
        // Sorted by name. Names are "event_<timestamp>_<seq>.json", so this is time order while
        // the timestamps have the same number of digits.
        List<File> files = new ArrayList<>(fileStore.listOpenSessions(id, new CrashFileFilter(1)));
        Collections.sort(files, Comparator.comparing(File::getName));
        List<Event> events = new ArrayList<>();
        boolean crashed = false;
        for (File f : files) {
            try (JsonReader reader = new JsonReader(new FileReader(f))) {
                // Files that cannot be parsed are skipped silently and leave no trace in the
                // report.
                Event event = (Event) new ReportJsonParser(5).parse(reader);
                events.add(event);
                // The session counts as crashed if any event has type java, native or anr.
                crashed |= Arrays.asList("java", "native", "anr").contains(event.getType());
            } catch (Exception ignored) {
            }
        }
        // A session with no readable events produces no report, but its folder is still deleted
        // below.
        if (!events.isEmpty()) {
            CrashAnalysisReport report = assembler.buildReport(id, sessionStart(id)).withEvents(events)
                    .withLog(join(SessionTracker.readLog(fileStore, id), builderFor(id).logsText()))
                    .withSessionEndFields(endedAt, crashed)
                    .withTime(events.get(events.size() - 1).getTimestamp(), System.currentTimeMillis());
            try {
                Files.write(fileStore.getReportFile(id + ".json").toPath(),
                        encode(report).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                com.aliyun.emas.apm.crash.internal.Logger.getLogger().e("Could not write report of session " + id, e);
                // On a write failure it returns before deleting, so the open session stays on disk
                // and is closed again next time.
                return;
            }
        }
        fileStore.deleteOpenSession(id);
    }

    boolean hasCrashReports() {
        return !reportFiles().isEmpty();
    }

    private List<File> reportFiles() {
        List<File> files = new ArrayList<>();
        // Keeps only the files CrashFileUtils accepts, ordered by CrashFileComparator(0).
        for (File f : fileStore.listReports()) if (CrashFileUtils.isReportFile(f.getParentFile(), f.getName())) files.add(f);
        Collections.sort(files, new CrashFileComparator(0));
        return files;
    }

    /** Sends the stored reports (only that session's when a session id is given). */
    @SuppressWarnings("unchecked")
    List<Task<Object>> sendReports(Executor executor, String sessionId) {
        List<Task<Object>> tasks = new ArrayList<>();
        for (File f : reportFiles()) {
            // With a session id, only the file named "<sessionId>.json" is sent.
            if (sessionId != null && !f.getName().equals(sessionId + ".json")) continue;
            try {
                JSONObject r = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                // Every field here is required apart from "user". A missing key throws, and the
                // file is deleted below.
                ReportData data = new ReportData(r.getString("eventId"), r.getLong("eventTime"), r.getLong("launchTime"),
                        r.getJSONObject("payload"), Sdk.Companion.fromJson(r.getJSONObject("sdk")),
                        AppInfo.Companion.fromJson(r.getJSONObject("app")), (float) r.getDouble("sampleRate"),
                        r.getString("sessionId"), f, DeviceInfo.Companion.fromJson(r.getJSONObject("device")), null,
                        false, r.optJSONObject("user"));
                // The report file itself goes into ReportData, so onTaskComplete can delete it
                // once sending succeeded.
                tasks.add(reporter.report(data).continueWith(executor, new CrashTaskHandler(this, 2)));
            } catch (Exception e) {
                com.aliyun.emas.apm.crash.internal.Logger.getLogger().e("Dropping unreadable report " + f.getName(), e);
                // An unreadable report is deleted, so it is not retried on every send.
                f.delete();
            }
        }
        return tasks;
    }

    void sendPendingReports(Executor executor) {
        sendReports(executor, null);
    }

    static Object onTaskComplete(CrashUtils owner, Task task) {
        // Deletes only when the result is a ReportData marked successful that still carries a
        // file. A failure keeps the file for the next send.
        if (task.isSuccessful() && task.getResult() instanceof ReportData) {
            ReportData data = (ReportData) task.getResult();
            if (data.getSuccess() && data.getFile() != null) data.getFile().delete();
        }
        return null;
    }

    private ReportBuilder builderFor(String sessionId) {
        // The running session uses the live recorder. Any other session gets a builder made for
        // its id.
        return sessionId.equals(recorder.getSessionId()) ? recorder : ReportBuilder.forSession(sessionId, fileStore, queue);
    }

    private Event decorate(String sessionId, Event event) {
        return builderFor(sessionId).decorate(event, appKeys, privacy.isCollectNetworkInfo());
    }

    private void writeEvent(String sessionId, Event event) {
        store(sessionId, decorate(sessionId, event));
    }

    private void store(String sessionId, Event event) {
        try {
            // For example, a timestamp of 1234 and a sequence of 5 give "event_1234_5.json".
            String name = "event_" + event.getTimestamp() + "_" + sequence.incrementAndGet() + ".json";
            write(fileStore.getOpenSessionFile(sessionId, name), encode(event).toString());
        } catch (Exception e) {
            com.aliyun.emas.apm.crash.internal.Logger.getLogger().e("Could not write event of session " + sessionId, e);
        }
    }

    private static String join(String a, String b) {
        // Concatenation that tolerates null: (null, "x") gives "x", and two nulls give null.
        return a == null ? b : b == null ? a : a + b;
    }

    private long sessionStart(String sessionId) {
        try {
            return Long.parseLong(new String(Files.readAllBytes(
                    fileStore.getOpenSessionFile(sessionId, "start").toPath()), StandardCharsets.UTF_8).trim());
        } catch (Exception e) {
            // A missing or unparseable start file falls back to the startup time.
            return startupTime.getEpochMillis();
        }
    }

    private static void write(File file, String text) {
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            com.aliyun.emas.apm.crash.internal.Logger.getLogger().e("Could not write " + file, e);
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A report value as JSON: each getter of its @AutoValue type, named as @Encodable says. */
    static Object encode(Object value) throws Exception {
        // Null, strings, numbers and booleans go into the JSON as they are.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) return value;
        // Byte arrays become Base64 text without line breaks.
        if (value instanceof byte[]) return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            // Lists are encoded element by element, recursively.
            for (Object o : (List<?>) value) array.put(encode(o));
            return array;
        }
        JSONObject json = new JSONObject();
        // Reads methods from the direct superclass, where the abstract getters are declared when
        // the value is a generated subclass.
        for (Method m : value.getClass().getSuperclass().getDeclaredMethods()) {
            String n = m.getName();
            // Skips methods that take parameters, static methods, ignored methods, names without a
            // get or is prefix, and concrete methods that lack Encodable.Field.
            if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers())
                    || m.isAnnotationPresent(Encodable.Ignore.class) || !(n.startsWith("get") || n.startsWith("is"))
                    || !(Modifier.isAbstract(m.getModifiers()) || m.isAnnotationPresent(Encodable.Field.class))) continue;
            Encodable.Field field = m.getAnnotation(Encodable.Field.class);
            String base = n.substring(n.startsWith("is") ? 2 : 3);
            // A non-empty Field name wins. Otherwise the prefix is dropped and the first letter
            // lowercased, so getTraceFile gives "traceFile" and isCrashed gives "crashed".
            String key = field != null && !field.name().isEmpty() ? field.name()
                    : Character.toLowerCase(base.charAt(0)) + base.substring(1);
            Object v = m.invoke(value);
            // Null values are left out. Key order follows getDeclaredMethods, which Java does not
            // specify.
            if (v != null) json.put(key, encode(v));
        }
        return json;
    }
}
