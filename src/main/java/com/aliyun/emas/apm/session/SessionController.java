// Stands for the APM SDK's SessionController.
package com.aliyun.emas.apm.session;

import android.content.Context;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.settings.SettingProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;

/**
 * Keeps the events of one kind (one JSON per line in files/emas-apm<store>) and sends them together, as one report,
 * once there are enough of them or when a trigger closes the session.
 */
public abstract class SessionController {
    protected final SettingProvider mSettingProvider;
    private final ApmSession session;
    private final StartupTime startupTime;
    private final Logger logger;
    private final Reporter reporter;
    private final ExecutorService executor;
    /**
     * The events file is named from storeName, e.g. "net" gives files/emas-apmnet; it holds one
     * JSON object per line.
     */
    private final File store;
    /**
     * Only the latest rate passed to persistEvent is kept, and it goes out with the next report.
     */
    private double sampleRate = 1.0;

    public SessionController(Context context, ApmOptions options, ApmSession session, StartupTime startupTime,
                             String storeName, Logger logger, Reporter reporter, SettingProvider settingProvider,
                             ExecutorService executor) {
        this.mSettingProvider = settingProvider;
        this.session = session;
        this.startupTime = startupTime;
        this.logger = logger;
        this.reporter = reporter;
        this.executor = executor;
        this.store = new File(context.getFilesDir(), "emas-apm" + storeName);
    }

    public abstract String getEventId();

    public abstract Sdk getSdk();

    public abstract void persistAppExecution(JSONObject attributes);

    /**
     * Builds the report body from the session id and the kept events; returning null stops the
     * report.
     */
    public abstract JSONObject generatePayload(ReportWithSession reportWithSession);

    /** How many kept events make a report. */
    public int getReportThreshold() {
        return 8;
    }

    /**
     * Synchronized with closeSession and keep, so lines from different threads never interleave
     * and none is lost to a concurrent delete.
     */
    public synchronized void persistEvent(Event event, double rate) {
        sampleRate = rate;
        // Appends one line; on failure the event is dropped and logged, and no threshold check
        // runs.
        try (FileWriter w = new FileWriter(store, true)) {
            w.write(event.toJson().toString() + "\n");
        } catch (Exception e) {
            logger.e("cannot keep " + getEventId() + " event", e);
            return;
        }
        // Re-reads and parses the whole file each time; with the default threshold, the eighth
        // stored event sends all eight.
        if (read().length() >= getReportThreshold()) closeSession();
    }

    private JSONArray read() {
        JSONArray events = new JSONArray();
        try {
            if (store.isFile()) {
                // Blank lines are skipped, and an unreadable line is logged and left out, so one
                // bad line does not lose the others.
                for (String line : new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8).split("\n")) {
                    if (line.isEmpty()) continue;
                    try {
                        events.put(new JSONObject(line));
                    } catch (Exception e) {
                        logger.e("cannot read a kept " + getEventId() + " event", e);
                    }
                }
            }
        } catch (Exception e) {
            logger.e("cannot read kept " + getEventId() + " events", e);
        }
        return events;
    }

    /** Sends the kept events; they are kept again when the report fails. */
    public synchronized void closeSession() {
        JSONArray events = read();
        // Nothing is sent when the store is missing or holds no readable events.
        if (events.length() == 0) return;
        // Deleted before sending, so events persisted while the report is in flight start a new
        // file instead of being sent twice.
        store.delete();
        JSONObject payload = generatePayload(new ReportWithSession(session.getSessionId(), events));
        // A null payload ends here with the events already deleted, so they are not kept.
        if (payload == null) return;
        // Sent under the current session id and the launch time from StartupTime, with the last
        // sample rate.
        reporter.report(new ReportData(getEventId(), System.currentTimeMillis(), startupTime.getEpochMillis(), payload,
                        getSdk(), null, (float) sampleRate, session.getSessionId(), null, null, null, false, null))
                .addOnSuccessListener(executor, data -> {
                    // When a report completes without success, the same events are appended back
                    // after any that arrived meanwhile and go out with the next report.
                    if (!data.getSuccess()) keep(events);
                });
    }

    /**
     * keep does not check the threshold; the next persistEvent or closeSession picks these events
     * up.
     */
    private synchronized void keep(JSONArray events) {
        try (FileWriter w = new FileWriter(store, true)) {
            for (int i = 0; i < events.length(); i++) w.write(events.getJSONObject(i).toString() + "\n");
        } catch (Exception e) {
            logger.e("cannot keep " + getEventId() + " events", e);
        }
    }
}
