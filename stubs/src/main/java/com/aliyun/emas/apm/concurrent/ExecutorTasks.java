// Stands for the APM SDK's scheduling executor.
package com.aliyun.emas.apm.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Delayed and periodic work is timed on a scheduler and run on a worker executor; each run reports to its callback.
 */
public final class ExecutorTasks {
    final ExecutorService delegate;
    final ScheduledExecutorService scheduler;

    public ExecutorTasks(ExecutorService delegate, ScheduledExecutorService scheduler) {
        this.delegate = delegate;
        this.scheduler = scheduler;
    }

    public static ScheduledFuture scheduleRunnable(ExecutorTasks owner, Runnable task, long delay, TimeUnit unit,
                                                   ExecutorCallbacks.ExecutorCallback callback) {
        return owner.scheduler.schedule(() -> submitOnce(owner, task, callback), delay, unit);
    }

    public static ScheduledFuture scheduleCallable(ExecutorTasks owner, Callable task, long delay, TimeUnit unit,
                                                   ExecutorCallbacks.ExecutorCallback callback) {
        return owner.scheduler.schedule(() -> owner.delegate.execute(() -> runCallable(task, callback)), delay, unit);
    }

    public static ScheduledFuture scheduleAtFixedRate(ExecutorTasks owner, Runnable task, long initialDelay, long period,
                                                      TimeUnit unit, ExecutorCallbacks.ExecutorCallback callback) {
        return owner.scheduler.scheduleAtFixedRate(() -> submitAtFixedRate(owner, task, callback), initialDelay, period, unit);
    }

    public static ScheduledFuture scheduleWithFixedDelay(ExecutorTasks owner, Runnable task, long initialDelay, long delay,
                                                         TimeUnit unit, ExecutorCallbacks.ExecutorCallback callback) {
        return owner.scheduler.scheduleWithFixedDelay(() -> submitWithFixedDelay(owner, task, callback), initialDelay, delay, unit);
    }

    public static void submitOnce(ExecutorTasks owner, Runnable task, ExecutorCallbacks.ExecutorCallback callback) {
        owner.delegate.execute(() -> runOnce(task, callback));
    }

    public static void submitAtFixedRate(ExecutorTasks owner, Runnable task, ExecutorCallbacks.ExecutorCallback callback) {
        owner.delegate.execute(() -> runAtFixedRate(task, callback));
    }

    public static void submitWithFixedDelay(ExecutorTasks owner, Runnable task, ExecutorCallbacks.ExecutorCallback callback) {
        owner.delegate.execute(() -> runWithFixedDelay(task, callback));
    }

    public static void runOnce(Runnable task, ExecutorCallbacks.ExecutorCallback callback) {
        try {
            task.run();
            callback.set(null);
        } catch (Exception e) {
            callback.setException(e);
        }
    }

    /** A periodic task only reports when it fails, which ends its schedule. */
    public static void runAtFixedRate(Runnable task, ExecutorCallbacks.ExecutorCallback callback) {
        try {
            task.run();
        } catch (Exception e) {
            callback.setException(e);
        }
    }

    public static void runWithFixedDelay(Runnable task, ExecutorCallbacks.ExecutorCallback callback) {
        runAtFixedRate(task, callback);
    }

    public static void runCallable(Callable task, ExecutorCallbacks.ExecutorCallback callback) {
        try {
            callback.set(task.call());
        } catch (Exception e) {
            callback.setException(e);
        }
    }
}
