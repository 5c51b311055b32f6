// Stands for the crash SDK's LagInfo.
package com.aliyun.emas.apm.crash.internal.lag;

import java.util.List;

/**
 * One main-thread message that ran longer than the threshold, with the main thread's stack sampled while it ran.
 */
public final class LagInfo {
    private final long startTime;
    private final long endTime;
    private final long startElapsedRealtime;
    private final long endElapsedRealtime;
    private final long threadCost;
    private final long threshold;
    private final long interval;
    private final float sampleRate;
    private final List<StackTraceElement[]> samples;

    public LagInfo(long startTime, long endTime, long startElapsedRealtime, long endElapsedRealtime, long threadCost,
                   long threshold, long interval, float sampleRate, List<StackTraceElement[]> samples) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.startElapsedRealtime = startElapsedRealtime;
        this.endElapsedRealtime = endElapsedRealtime;
        this.threadCost = threadCost;
        this.threshold = threshold;
        this.interval = interval;
        this.sampleRate = sampleRate;
        this.samples = samples;
    }

    public long getStartTime() { return startTime; }

    public long getEndTime() { return endTime; }

    public long getStartElapsedRealtime() { return startElapsedRealtime; }

    public long getEndElapsedRealtime() { return endElapsedRealtime; }

    public long getCost() { return endElapsedRealtime - startElapsedRealtime; }

    public long getThreadCost() { return threadCost; }

    public long getThreshold() { return threshold; }

    public long getInterval() { return interval; }

    public float getSampleRate() { return sampleRate; }

    public List<StackTraceElement[]> getSamples() { return samples; }
}
