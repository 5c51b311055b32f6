/*
 * Wraps an AndroidX FrameMetricsAggregator to count slow, jank and frozen frames for one activity
 * at a time. startRecording attaches the activity, collectStats reads the frame-duration histogram
 * and buckets it, and stopRecording detaches the activity and resets the aggregator. FrameStats
 * holds the three counts and can compute the difference from an earlier snapshot.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;
import android.util.SparseIntArray;

import androidx.core.app.FrameMetricsAggregator;

public class FrameRateMonitor {

    private final FrameMetricsAggregator frameAggregator = new FrameMetricsAggregator();


    /**
     * Set only after a successful add; while true, a second startRecording is ignored, so at most
     * one activity is attached.
     */
    private boolean recording = false;

    public boolean isSupported() {
        return true;
    }

    public void stopRecording(Activity activity) {
        if (!recording) return;

        try {
            frameAggregator.remove(activity);
        } catch (RuntimeException ignored) {
        }

        // Runs even if remove threw, so collected metrics are cleared before the next recording.
        frameAggregator.reset();
        recording = false;
    }

    public void startRecording(Activity activity) {
        if (!isSupported() || recording) return;

        try {
            frameAggregator.add(activity);
            recording = true;
        } catch (RuntimeException e) {
            // A failed add leaves the monitor not recording, so collectStats returns null instead
            // of reading an unattached aggregator.
            recording = false;
        }
    }

    public FrameStats collectStats() {
        if (!recording) return null;

        // Index 0 of the aggregator's metrics array is the total-duration histogram, whose keys
        // are frame durations in milliseconds and whose values are frame counts; a null or empty
        // array or a null histogram yields null.
        SparseIntArray[] metrics = frameAggregator.getMetrics();
        if (metrics == null || metrics.length <= 0) return null;

        SparseIntArray frameTimes = metrics[0];
        if (frameTimes == null) return null;

        int slowFrames = 0;
        int jankFrames = 0;
        int frozenFrames = 0;

        for (int i = 0; i < frameTimes.size(); i++) {
            int durationMs = frameTimes.keyAt(i);
            int count = frameTimes.valueAt(i);

            // Cumulative buckets: a 50 ms key with count 3 adds 3 to both slowFrames and
            // jankFrames, while an 800 ms key adds its count to all three.
            if (durationMs > 16) {
                slowFrames += count;
            }
            if (durationMs > 33) {
                jankFrames += count;
            }
            if (durationMs > 700) {
                frozenFrames += count;
            }
        }

        return new FrameStats(slowFrames, jankFrames, frozenFrames);
    }

    public static class FrameStats {

        public final int slowFrames;
        public final int jankFrames;
        public final int frozenFrames;

        public FrameStats(int slowFrames, int jankFrames, int frozenFrames) {
            this.slowFrames = Math.max(0, slowFrames);
            this.jankFrames = Math.max(0, jankFrames);
            this.frozenFrames = Math.max(0, frozenFrames);
        }

        /**
         * Example: current 10, 4, 1 minus previous 7, 4, 0 gives 3, 0, 1. Any negative difference
         * is clamped to zero by the constructor, and a null previous returns this snapshot
         * unchanged.
         */
        public FrameStats subtract(FrameStats previous) {
            if (previous == null) return this;
            return new FrameStats(
                    this.slowFrames - previous.slowFrames,
                    this.jankFrames - previous.jankFrames,
                    this.frozenFrames - previous.frozenFrames
            );
        }
    }
}
