// Stands for the crash SDK's transform of the "crash" settings into a CrashEventRule.
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import org.json.JSONObject;

public class CrashConfigurator implements EventRuleTransform {
    @Override
    public EventRule transformRule(JSONObject json) {
        CrashEventRule rule = new CrashEventRule();
        if (json.has("customSampleRate")) rule.setSampleRateOverride(json.optDouble("customSampleRate"));
        rule.setRuleLimit(json.optInt("customLimit", rule.getRuleLimit()));
        return rule;
    }
}
