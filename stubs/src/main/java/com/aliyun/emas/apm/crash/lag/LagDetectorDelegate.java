// Stands for the crash SDK's LagDetectorDelegate: reads the main thread's stack and the clocks for the detector.
package com.aliyun.emas.apm.crash.lag;

import android.os.Looper;
import android.os.SystemClock;

public class LagDetectorDelegate {
    public StackTraceElement[] mainThreadStack() {
        return Looper.getMainLooper().getThread().getStackTrace();
    }

    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public long mainThreadCpuTime() {
        return SystemClock.currentThreadTimeMillis();
    }
}
