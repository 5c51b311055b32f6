// Stands for the APM SDK's helpers that run a Runnable as a Callable.
package com.aliyun.emas.apm.concurrent;

public final class CallableTasks {
    private CallableTasks() {
    }

    public static Object runAndReturnNull(Runnable task) {
        task.run();
        return null;
    }

    public static Object runAndReturn(Runnable task, Object result) {
        task.run();
        return result;
    }
}
