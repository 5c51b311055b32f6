// Stands for the performance SDK's SpanRunnable.
package com.aliyun.emas.apm.performance;

/**
 * Starts (kind 0) or ends (otherwise) a custom launch span on the UI thread, for the measure captured when it was
 * posted.
 */
public final class SpanRunnable implements Runnable {
    /**
     * The fields are fixed at construction and run reads nothing else, so running it twice repeats
     * the same call.
     */
    private final LaunchTracker owner;
    private final LaunchMeasure measure;
    private final String name;
    private final long timestamp;
    private final int kind;

    public SpanRunnable(LaunchTracker owner, LaunchMeasure measure, String name, long timestamp, int kind) {
        this.owner = owner;
        this.measure = measure;
        this.name = name;
        this.timestamp = timestamp;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 0, e.g. 1 or -1, ends the span, using the same name and timestamp.
        if (kind == 0) owner.startCustomSpan(measure, name, timestamp);
        else owner.endCustomSpan(measure, name, timestamp);
    }
}
