// Stands for the memory monitor's transform of the "mem_leak" settings; missing limits take the rules' own defaults.
package com.aliyun.emas.apm.mem.monitor;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import org.json.JSONObject;

public class RuleTransform implements EventRuleTransform {
    @Override
    public EventRule transformRule(JSONObject json) {
        AnalysisConfig config = new AnalysisConfig();
        config.fdThreshold = json.optInt("fdThreshold", 700);
        config.threadThreshold = json.optInt("threadThreshold", 700);
        config.usageThreshold = json.optDouble("usageThreshold", 0.8);
        config.maxUsageThreshold = json.optDouble("maxUsageThreshold", 0.9);
        config.growthThreshold = json.optInt("growthThreshold", 300);
        config.largeObjectThreshold = json.optInt("largeObjectThreshold", 0);
        return config;
    }
}
