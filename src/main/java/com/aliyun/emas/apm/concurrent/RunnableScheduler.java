/*
 * Captures a repeating schedule made of a task, an initial delay, a period and a unit. It replays
 * that schedule on each schedule call by passing these values and the received callback to a
 * fixed-rate or fixed-delay helper on ExecutorTasks.
 */
package com.aliyun.emas.apm.concurrent;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// Schedules a repeating task in the way selected by kind.
public final class RunnableScheduler implements ExecutorCallbacks.ScheduledFutureFactory {
    public final long initialDelay;
    public final int kind;
    public final ExecutorTasks owner;
    /**
     * Period and initialDelay are both measured in unit, so changing unit rescales both.
     */
    public final long period;
    public final Runnable task;
    public final TimeUnit unit;

    public RunnableScheduler(ExecutorTasks executorTasks, Runnable runnable, long j, long j2, TimeUnit timeUnit, int i) {
        this.kind = i;
        this.owner = executorTasks;
        this.task = runnable;
        this.initialDelay = j;
        this.period = j2;
        this.unit = timeUnit;
    }

    @Override // com.aliyun.emas.apm.concurrent.ExecutorCallbacks.ScheduledFutureFactory
    public final ScheduledFuture schedule(ExecutorCallbacks.ExecutorCallback executorCallback) {
        // Kind 0 is the only value that selects fixed rate; any other picks fixed delay.
        switch (this.kind) {
            case 0:
                return ExecutorTasks.scheduleAtFixedRate(this.owner, this.task, this.initialDelay, this.period, this.unit, executorCallback);
            default:
                return ExecutorTasks.scheduleWithFixedDelay(this.owner, this.task, this.initialDelay, this.period, this.unit, executorCallback);
        }
    }
}
