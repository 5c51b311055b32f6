/*
 * Flags a Java memory problem from a single sample, with no streak counter. It fires when the
 * current usage ratio passes a maximum, or when used bytes grew past a megabyte limit since
 * MemoryTracker's previous sample.
 */
package com.aliyun.emas.apm.mem.monitor;

public class MemGrowthRule implements MemoryRule {

    private String reason = "";

    @Override
    public boolean check(AnalysisConfig rule) {
        MemorySnapshot current = MemoryTracker.getInstance().getCurrent();

        boolean exceed = false;
        double memUsageMaxThreshold = rule.getMaxUsageThreshold() > 0 ? rule.getMaxUsageThreshold() : 0.9;
        // The growth threshold is in megabytes. The default 300 becomes 300 * 1024 * 1024 =
        // 314,572,800 bytes below, and the long literal keeps the product from overflowing int.
        int i = rule.getGrowthThreshold() > 0 ? rule.getGrowthThreshold() : 300;

        // 2. check mem increase size
        MemorySnapshot previous = MemoryTracker.getInstance().getPrevious();
        if (null != previous) {
            long growth = current.getUsedBytes() - previous.getUsedBytes();
            SessionAttributes.instance.put("javaMemGrowth", Long.toString(growth));
        }
        SessionAttributes.instance.put("javaMemUsageMaxThreshold", Double.toString(memUsageMaxThreshold));
        SessionAttributes.instance.put("javaMemGrowthThreshold", Integer.toString(i));

        // Usage ratio is tested first, so when both limits are crossed the reason reports usage,
        // not growth.
        if (current.getUsageRatio() > memUsageMaxThreshold) {
            exceed = true;
            reason = "mem usage is " + current.getUsageRatio() + ", exceed max threshold " + memUsageMaxThreshold;
        } else if ((null != previous) && ((current.getUsedBytes() - previous.getUsedBytes()) > i * 1024L * 1024)) {
            exceed = true;
            reason = "mem growth is " + (current.getUsedBytes() - previous.getUsedBytes()) + " bytes, exceed threshold " + i + " Mb";
        }
        return exceed;
    }

    @Override
    public String getReason() {
        return reason;
    }
}
