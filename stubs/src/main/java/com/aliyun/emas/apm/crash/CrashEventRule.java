// Stands for the crash SDK's rule of the "crash" event.
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.settings.EventRule;

public class CrashEventRule extends EventRule {
    private Double sampleRateOverride;
    private int ruleLimit = 10;

    /** Sample rate of recorded (non-fatal) exceptions; null uses the rule's own. */
    public Double getSampleRateOverride() { return sampleRateOverride; }

    public void setSampleRateOverride(Double rate) { sampleRateOverride = rate; }

    /** How many recorded exceptions a session gathers before they are sent. */
    public int getRuleLimit() { return ruleLimit; }

    public void setRuleLimit(int limit) { ruleLimit = limit; }
}
