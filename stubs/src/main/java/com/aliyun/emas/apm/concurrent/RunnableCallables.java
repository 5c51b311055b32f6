// Stands for the APM SDK's second set of Runnable-to-Callable helpers; same work as CallableTasks.
package com.aliyun.emas.apm.concurrent;

public final class RunnableCallables {
    private RunnableCallables() {
    }

    public static Object runAndReturnNull(Runnable task) {
        return CallableTasks.runAndReturnNull(task);
    }

    public static Object runAndReturn(Runnable task, Object result) {
        return CallableTasks.runAndReturn(task, result);
    }
}
