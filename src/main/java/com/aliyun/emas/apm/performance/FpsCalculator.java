/*
 * Accumulates frame durations for one measurement window and turns them into an FPS result scaled
 * to a 60 Hz baseline. recordFrame counts frames and buckets them against fixed slow, jank and
 * frozen limits. buildResult then derives FPS from the totals and reports either those counts or
 * externally supplied replacements.
 */
package com.aliyun.emas.apm.performance;

public class FpsCalculator {

    /**
     * Externally supplied counts that buildResult uses in place of the internally bucketed counts;
     * negative inputs are clamped to zero.
     */
    public static class JankThresholds {
        public final int jankThreshold;
        public final int severeThreshold;
        public final int frozenThreshold;

        public JankThresholds(int jankThreshold, int severeThreshold, int frozenThreshold) {
            this.jankThreshold = Math.max(0, jankThreshold);
            this.severeThreshold = Math.max(0, severeThreshold);
            this.frozenThreshold = Math.max(0, frozenThreshold);
        }
    }

    private final long startTime;
    private final double refreshRate;

    private int frameCount = 0;
    private int slowFrames = 0;
    private int jankFrames = 0;
    private int frozenFrames = 0;
    private long totalFrameTime = 0;

    public FpsCalculator(long startTimeMillis, long frameIntervalNanos) {
        this.startTime = startTimeMillis;
        // Multiplier that rescales the measured FPS to a 60 Hz baseline; see computeRefreshFactor.
        this.refreshRate = computeRefreshFactor(frameIntervalNanos);
    }

    public long getStartTime() {
        return startTime;
    }

    public void recordFrame(long frameTimeNanos, long frameDurationNanos) {
        // Zero or negative durations are dropped, so they neither count as frames nor reduce the
        // average through totalFrameTime.
        if (frameDurationNanos <= 0) return;

        frameCount++;
        totalFrameTime += frameDurationNanos;

        // Limits are in nanoseconds, about one and two 60 Hz frame periods and 700 ms; the buckets
        // are cumulative, so a 40 ms frame raises both slowFrames and jankFrames, and an 800 ms
        // frame raises all three.
        if (frameDurationNanos > 16666667) {
            slowFrames++;
        }
        if (frameDurationNanos > 33333334) {
            jankFrames++;
        }
        if (frameDurationNanos > 700000000) {
            frozenFrames++;
        }
    }

    public FpsResult buildResult(JankThresholds thresholds) {
        double fps = 0;
        if (frameCount > 0 && totalFrameTime > 0) {
            // Example: 120 frames totalling 1,000,000,000 ns give 120 fps; with a 120 Hz refresh
            // factor of 0.5 this becomes 60. The cap keeps any result at or below 60, and zero
            // frames leave fps at 0.
            fps = (frameCount * 1_000_000_000.0 / totalFrameTime) * refreshRate;
            fps = Math.min(fps, 60.0);
        }

        // A non-null thresholds object replaces all three counts; otherwise slow, jank and frozen
        // frames are reported as jank, severe jank and freeze counts.
        int jankCount = thresholds != null ? thresholds.jankThreshold : slowFrames;
        int sJankCount = thresholds != null ? thresholds.severeThreshold : jankFrames;
        int freezeCount = thresholds != null ? thresholds.frozenThreshold : frozenFrames;

        return new FpsResult(round2(fps), frameCount, jankCount, sJankCount, freezeCount);
    }

    private static double round2(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * Example: an interval of 8,333,333 ns gives about 120 Hz and a factor of about 0.5. An
     * interval of 16,666,667 ns lands within 0.01 of 60 and yields exactly 1.0, as does any
     * non-positive interval.
     */
    private static double computeRefreshFactor(long frameIntervalNanos) {
        if (frameIntervalNanos <= 0) return 1.0;

        double displayFps = 1_000_000_000.0 / frameIntervalNanos;
        if (Math.abs(displayFps - 60.0) < 0.01) return 1.0;

        return 60.0 / displayFps;
    }
}
