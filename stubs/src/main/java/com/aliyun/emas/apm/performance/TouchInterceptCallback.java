// Stands for the performance SDK's window callback that shows each touch to a listener, then to the original callback.
package com.aliyun.emas.apm.performance;

import android.view.MotionEvent;
import android.view.Window;

import androidx.appcompat.view.WindowCallbackWrapper;

public class TouchInterceptCallback extends WindowCallbackWrapper {
    public interface TouchListener {
        void onTouch(MotionEvent event);
    }

    private final TouchListener listener;

    public TouchInterceptCallback(Window.Callback wrapped, TouchListener listener) {
        super(wrapped);
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        listener.onTouch(event);
        return super.dispatchTouchEvent(event);
    }
}
