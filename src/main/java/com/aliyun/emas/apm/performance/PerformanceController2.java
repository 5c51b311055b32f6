/*
 * Session controller for page performance events. It reports under the "page" event id with its
 * own SDK descriptor, wraps collected events in a JSON payload, and takes its batch threshold from
 * the page rule.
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
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceController2 extends SessionController {

    private final Sdk sdk = new Sdk("2.5.0", "ApmPerformance");

    public PerformanceController2(Context applicationContext, ApmOptions apmOptions,ApmSession apmSession, StartupTime startupTime, String version, Logger logger, Reporter reporter, SettingProvider settingProvider, ExecutorService executor) {
        super(applicationContext, apmOptions,apmSession,startupTime, version, logger, reporter, settingProvider, executor);
    }

    @Override
    public String getEventId() {
        return "page";
    }

    @Override
    public Sdk getSdk() {
        return sdk;
    }

    @Override
    public JSONObject generatePayload(ReportWithSession reportWithSession) {
        try {
            JSONObject json = new JSONObject();
            // A JSON failure yields a null payload rather than an exception.
            json.put("events", reportWithSession.events);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int getReportThreshold() {
        // The rule is read synchronously. If it is a PageRule, its maxEventCount sets the batch
        // size, so a rule built by PerformanceRuleTransform from JSON without that key gives 8.
        // Any other rule, or none, falls back to the inherited threshold.
        EventRule eventRuleSync = mSettingProvider.getEventRuleSync("page");
        if(eventRuleSync instanceof PageRule){
            return ((PageRule) eventRuleSync).getMaxEventCount();
        }
        return super.getReportThreshold();
    }

    @Override
    public void persistAppExecution(JSONObject attributes) {

    }
}
