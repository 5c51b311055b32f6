// Stands for the performance SDK's ScrollTouchDetector.
package com.aliyun.emas.apm.performance;

import android.view.MotionEvent;

/**
 * A touch that moves past the touch slop starts a scroll, lifting the finger releases it.
 */
public class ScrollTouchDetector {
    public interface Listener {
        void onScrollStarted(long startUptimeMs);

        void onScrollReleased(long releaseUptimeMs);
    }

    private final float slop;
    private final Listener listener;
    private float downX;
    private float downY;
    private boolean down;
    private boolean scrolling;

    public ScrollTouchDetector(float slop, Listener listener) {
        this.slop = slop;
        this.listener = listener;
    }

    public void onTouchEvent(int action, float rawX, float rawY, long eventTime) {
        if (action == MotionEvent.ACTION_DOWN) {
            down = true;
            scrolling = false;
            downX = rawX;
            downY = rawY;
        } else if (action == MotionEvent.ACTION_MOVE && down && !scrolling
                && Math.hypot(rawX - downX, rawY - downY) > slop) {
            scrolling = true;
            listener.onScrollStarted(eventTime);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (scrolling) listener.onScrollReleased(eventTime);
            down = false;
            scrolling = false;
        }
    }

    public void reset(long timestamp) {
        down = false;
        scrolling = false;
    }
}
