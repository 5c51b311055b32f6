/*
 * Measures the time between consecutive Choreographer frame callbacks and reports each interval to
 * a FrameListener. start posts the first callback, and doFrame reposts itself on every frame while
 * recording is set. stop clears the flag and removes the pending callback, so the chain ends.
 */
package com.aliyun.emas.apm.performance;

import android.view.Choreographer;

public class FrameCallbackTracker implements Choreographer.FrameCallback {

    public interface FrameListener {
        void onFrame(long frameTimeNanos, long frameDurationNanos);
    }

    private final FrameListener listener;
    private boolean recording = false;
    private long lastFrameNanos = 0;

    public FrameCallbackTracker(FrameListener listener) {
        this.listener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    public void start() {
        if (recording) return;
        recording = true;
        // Cleared so the first frame after start only records a baseline and reports no duration
        // left over from an earlier run.
        lastFrameNanos = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    public void stop() {
        if (!recording) return;
        recording = false;
        lastFrameNanos = 0;
        Choreographer.getInstance().removeFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!recording) return;

        // Skips the baseline frame and any timestamp that is not later than the previous one, so
        // every reported duration is positive.
        if (lastFrameNanos > 0 && frameTimeNanos > lastFrameNanos) {
            long frameDuration = frameTimeNanos - lastFrameNanos;
            listener.onFrame(frameTimeNanos, frameDuration);
        }
        lastFrameNanos = frameTimeNanos;

        // A posted frame callback runs once, so reposting is what keeps measurement going on each
        // following frame.
        Choreographer.getInstance().postFrameCallback(this);
    }
}
