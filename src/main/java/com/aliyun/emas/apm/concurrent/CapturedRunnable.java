/*
 * Wraps a command and a listener so an executor can run them as a plain Runnable, while run
 * forwards both to one of three static helpers on ExecutorTasks chosen by kind.
 */
package com.aliyun.emas.apm.concurrent;

// Runs the command in the way selected by kind, reporting to the listener.
public final class CapturedRunnable implements Runnable {
    public final Runnable command;
    public final int kind;
    public final ExecutorCallbacks.ExecutorCallback listener;

    public CapturedRunnable(Runnable runnable, ExecutorCallbacks.ExecutorCallback executorCallback, int i) {
        this.kind = i;
        this.command = runnable;
        this.listener = executorCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0 and 1 pick their helpers exactly; every other value, not only 2, falls through
        // to the fixed-delay helper.
        switch (this.kind) {
            case 0:
                ExecutorTasks.runOnce(this.command, this.listener);
                return;
            case 1:
                ExecutorTasks.runAtFixedRate(this.command, this.listener);
                return;
            default:
                ExecutorTasks.runWithFixedDelay(this.command, this.listener);
                return;
        }
    }
}
