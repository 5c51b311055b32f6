/*
 * Packages an owner, a task and a listener so that submitting the task can itself be queued as a
 * Runnable. run forwards all three to one of three submit helpers on ExecutorTasks.
 */
package com.aliyun.emas.apm.concurrent;

// Hands the task to the owner in the way selected by kind.
public final class ScheduledRunnable implements Runnable {
    public final int kind;
    public final ExecutorTasks owner;
    public final Runnable task;
    public final ExecutorCallbacks.ExecutorCallback listener;

    public ScheduledRunnable(ExecutorTasks executorTasks, Runnable runnable, ExecutorCallbacks.ExecutorCallback executorCallback, int i) {
        this.kind = i;
        this.owner = executorTasks;
        this.task = runnable;
        this.listener = executorCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Values other than 0 and 1 all fall to the fixed-delay submit helper.
        switch (this.kind) {
            case 0:
                ExecutorTasks.submitOnce(this.owner, this.task, this.listener);
                return;
            case 1:
                ExecutorTasks.submitAtFixedRate(this.owner, this.task, this.listener);
                return;
            default:
                ExecutorTasks.submitWithFixedDelay(this.owner, this.task, this.listener);
                return;
        }
    }
}
