// Stands for the APM SDK's executor callbacks: the completion side of a scheduled task, and what schedules it.
package com.aliyun.emas.apm.concurrent;

import java.util.concurrent.ScheduledFuture;

public final class ExecutorCallbacks {
    private ExecutorCallbacks() {
    }

    public interface ExecutorCallback {
        void set(Object result);

        void setException(Throwable error);
    }

    public interface ScheduledFutureFactory {
        ScheduledFuture schedule(ExecutorCallback callback);
    }
}
