/*
 * Builds a LagEventRule from a JSON rule and copies its lagThreshold onto it when that key is
 * present.
 */
package com.aliyun.emas.apm.crash.lag;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import org.json.JSONException;
import org.json.JSONObject;

public final class LagRuleTransform implements EventRuleTransform {
    @Override
    public EventRule transformRule(JSONObject rule) throws JSONException {
        LagEventRule lagEventRule = new LagEventRule();
        // A null rule or one without lagThreshold yields a rule with its default threshold; a
        // present but non-numeric value throws JSONException from getLong.
        if (rule != null && rule.has("lagThreshold")) {
            long lagThreshold = rule.getLong("lagThreshold");
            lagEventRule.setLagThreshold(lagThreshold);
        }
        return lagEventRule;
    }
}
