/*
 * Configures SessionController for launch events. It supplies the event id "startup", an SDK
 * descriptor, a report threshold of one, and a payload that puts the session's events under the
 * key "events". LaunchMeasure hands finished launch events to it through persistEvent.
 */
package com.aliyun.emas.apm.performance;

import android.content.Context;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.session.ReportWithSession;
import com.aliyun.emas.apm.session.SessionController;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchSessionController extends SessionController {

    /**
     * A single descriptor is created per controller and returned by getSdk.
     */
    private final Sdk sdk = new Sdk("2.5.0", "ApmPerformance");

    public LaunchSessionController(Context context, ApmOptions options, ApmSession session, StartupTime startupTime, String appId, Logger logger, Reporter reporter, SettingProvider settings, ExecutorService executor) {
        super(context, options, session, startupTime, appId, logger, reporter, settings, executor);
    }

    @Override
    public String getEventId() {
        // Matches the rule name LaunchMeasure fetches before persisting.
        return "startup";
    }

    @Override
    public Sdk getSdk() {
        return this.sdk;
    }

   @Override
   public void persistAppExecution(JSONObject event) {
        
    }

    @Override
    public int getReportThreshold() {
        // One is the value given to the base class for every launch session.
        return 1;
    }

    @Override
    public JSONObject generatePayload(ReportWithSession reportWithSession) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("events", reportWithSession.events);
            return payload;
        } catch (JSONException e) {
            return null;
        }
    }

}
