// Stands for the performance SDK's transform of the "startup" settings; the launch rule has no fields of its own.
package com.aliyun.emas.apm.performance;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import org.json.JSONObject;

public class StartupTransform implements EventRuleTransform {
    @Override
    public EventRule transformRule(JSONObject json) {
        return new EventRule();
    }
}
