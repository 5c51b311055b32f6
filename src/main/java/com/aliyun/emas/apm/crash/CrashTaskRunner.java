// Stands for the crash SDK's task helpers: wait for a task (at most 4 s) and pass a task's outcome on.
package com.aliyun.emas.apm.crash;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class CrashTaskRunner {
    /**
     * One dedicated executor runs the continuations, so counting the latch down never depends on
     * the caller's thread, which is blocked waiting.
     */
    private static final ExecutorService DIRECT = ExecutorFactory.createExecutorService("Crash Analysis Awaiter");

    private CrashTaskRunner() {
    }

    static Object awaitTask(Task task) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // The continuation counts the latch down whether the task succeeds, fails or is cancelled.
        task.continueWith(DIRECT, new CrashTaskHandler(latch, 1));
        // Waits at most 4 seconds. On timeout it throws TimeoutException, and the task itself
        // keeps running.
        if (!latch.await(4, TimeUnit.SECONDS)) throw new TimeoutException();
        // After the latch is released the task is complete: a success returns its result, a cancel
        // throws IllegalStateException, and anything else rethrows the task's own exception.
        if (task.isSuccessful()) return task.getResult();
        if (task.isCanceled()) throw new IllegalStateException("Task is already canceled");
        throw task.getException();
    }

    static Object countDownOnComplete(CountDownLatch latch, Task task) {
        latch.countDown();
        return null;
    }

    @SuppressWarnings("unchecked")
    static Object forwardResult(TaskCompletionSource source, Task task) {
        // The trySet methods leave an already-completed source unchanged. A task that was
        // cancelled with no exception leaves the source untouched.
        if (task.isSuccessful()) source.trySetResult(task.getResult());
        else if (task.getException() != null) source.trySetException(task.getException());
        return null;
    }
}
