/*
 * Flags high Java heap usage once MemoryTracker's current usage ratio exceeds the threshold on
 * three checks in a row. Any check at or below the threshold resets the streak.
 */
package com.aliyun.emas.apm.mem.monitor;

public class MemUsageRule implements MemoryRule {

    private int exceedCount = 0;
    private String reason = "";

    @Override
    public boolean check(AnalysisConfig rule) {
        float k = MemoryTracker.getInstance().getCurrent().getUsageRatio();
        // Defaults to 0.8 when the configured value is zero or negative. For example, ratios 0.85,
        // 0.9 and 0.82 make the third check return true.
        double th = rule.getUsageThreshold() > 0 ? rule.getUsageThreshold() : 0.8;
        boolean exceed = false;

        SessionAttributes.instance.put("javaMemUsage", Float.toString(k));
        SessionAttributes.instance.put("javaMemUsageThreshold", Double.toString(th));

        if (k > th) {
            exceedCount++;
        } else {
            resetCounter();
        }

        exceed = exceedCount >= 3;
        if (exceed) {
            reason = "mem usage is " + k + ", exceed threshold " + th;
        }
        return exceed;
    }

    public void resetCounter() {
        exceedCount = 0;
        reason = "";
    }

    @Override
    public String getReason() {
        return reason;
    }
}
