/*
 * Captures one scheduling request so it can be replayed later. The constructor stores the owner,
 * the work, the delay and its unit. schedule passes them, together with the callback it receives,
 * to a static helper on ExecutorTasks and returns whatever future that helper gives back.
 */
package com.aliyun.emas.apm.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// Schedules a Runnable (kind 0) or a Callable (otherwise) after a delay.
public final class CallableScheduler implements ExecutorCallbacks.ScheduledFutureFactory {
    public final long delay;
    public final int kind;
    public final ExecutorTasks owner;
    public final TimeUnit unit;
    public final Object work;

    public CallableScheduler(ExecutorTasks executorTasks, Object obj, long j, TimeUnit timeUnit, int i) {
        this.kind = i;
        this.owner = executorTasks;
        this.work = obj;
        this.delay = j;
        this.unit = timeUnit;
    }

    @Override // com.aliyun.emas.apm.concurrent.ExecutorCallbacks.ScheduledFutureFactory
    public final ScheduledFuture schedule(ExecutorCallbacks.ExecutorCallback executorCallback) {
        // Any kind other than 0 takes the Callable path, so work must match the kind or the cast
        // below throws ClassCastException.
        switch (this.kind) {
            case 0:
                return ExecutorTasks.scheduleRunnable(this.owner, (Runnable) this.work, this.delay, this.unit, executorCallback);
            default:
                return ExecutorTasks.scheduleCallable(this.owner, (Callable) this.work, this.delay, this.unit, executorCallback);
        }
    }
}
