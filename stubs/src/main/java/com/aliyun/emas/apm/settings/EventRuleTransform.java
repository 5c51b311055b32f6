// Stands for the APM SDK's EventRuleTransform: turns an event's settings JSON into its rule type.
package com.aliyun.emas.apm.settings;

import org.json.JSONException;
import org.json.JSONObject;

public interface EventRuleTransform {
    EventRule transformRule(JSONObject json) throws JSONException;
}
