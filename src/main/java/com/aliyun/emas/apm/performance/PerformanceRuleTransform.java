/*
 * Turns a rule JSON object into a PageRule for page performance events.
 */
package com.aliyun.emas.apm.performance;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PerformanceRuleTransform implements EventRuleTransform {
    @Override
    public EventRule transformRule(JSONObject ruleJson) {
        PageRule pageRule = new PageRule();
        // Missing keys default to one minute (60000 ms) for reportPeriodicity and 8 for
        // maxEventCount. A null object leaves both at PageRule's own values.
        if(ruleJson != null){
            pageRule.setReportPeriodicity(ruleJson.optLong("reportPeriodicity", TimeUnit.MINUTES.toMillis(1)));
            pageRule.setMaxEventCount(ruleJson.optInt("maxEventCount", 8));
        }
        return pageRule;
    }
}
