// Stands for the APM SDK's StartupTime: the three clocks read when the APM was pre-started.
package com.aliyun.emas.apm;

public abstract class StartupTime {
    public abstract long getEpochMillis();

    public abstract long getElapsedRealtime();

    public abstract long getUptimeMillis();
}
