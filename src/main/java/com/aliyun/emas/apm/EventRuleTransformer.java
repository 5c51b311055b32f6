/*
 * Turns a settings JSON object into a FetchIntervalRule by reading "fetchInterval" in
 * milliseconds.
 */
package com.aliyun.emas.apm;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EventRuleTransformer implements EventRuleTransform {
    @Override
    public EventRule transformRule(JSONObject eventRuleJson) {
        FetchIntervalRule eventRule = new FetchIntervalRule();
        if (eventRuleJson != null) {
            // A missing key gives 300000 ms (5 minutes); a null JSON object leaves the rule's own
            // default, which is the same value.
            eventRule.setFetchIntervalMillis(eventRuleJson.optLong("fetchInterval", TimeUnit.MINUTES.toMillis(5)));
        }
        return eventRule;
    }
}
