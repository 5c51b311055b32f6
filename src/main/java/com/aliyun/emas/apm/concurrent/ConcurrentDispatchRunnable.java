/*
 * Puts a two-argument static call behind Runnable: target and argument are stored untyped and cast
 * in run to the types the chosen helper expects.
 */
package com.aliyun.emas.apm.concurrent;

import java.util.concurrent.Callable;

// Runnable whose action on target and argument is selected by kind.
public final class ConcurrentDispatchRunnable implements Runnable {
    public final Object argument;
    public final int kind;
    public final Object target;

    public ConcurrentDispatchRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A kind that does not match the stored objects fails with ClassCastException when run,
        // not at construction, because the casts only happen here.
        switch (this.kind) {
            case 0:
                SerialExecutor.runTask((SerialExecutor) this.target, (Runnable) this.argument);
                return;
            case 1:
                ExecutorTasks.runCallable((Callable) this.target, (ExecutorCallbacks.ExecutorCallback) this.argument);
                return;
            default:
                TaskCleaner.runTask((TaskCleaner) this.target, (Runnable) this.argument);
                return;
        }
    }
}
