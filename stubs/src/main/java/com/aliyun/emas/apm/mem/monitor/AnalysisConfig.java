// Stands for the memory monitor's rule of the "mem_leak" event: the limits that start a heap dump and analysis.
package com.aliyun.emas.apm.mem.monitor;

import com.aliyun.emas.apm.settings.EventRule;

public class AnalysisConfig extends EventRule {
    int fdThreshold;
    int threadThreshold;
    double usageThreshold;
    double maxUsageThreshold;
    int growthThreshold;
    int largeObjectThreshold;

    public int getFdThreshold() { return fdThreshold; }

    public int getThreadThreshold() { return threadThreshold; }

    public double getUsageThreshold() { return usageThreshold; }

    public double getMaxUsageThreshold() { return maxUsageThreshold; }

    /** In MB. */
    public int getGrowthThreshold() { return growthThreshold; }

    /** Native bytes from which an object counts as large; 0 or less turns that check off. */
    public int getLargeObjectThreshold() { return largeObjectThreshold; }
}
