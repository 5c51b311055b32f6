package com.aliyun.emas.apm.concurrent;

import java.util.concurrent.Callable;

// Runs the task and returns the given result, by the helper selected by kind.
public final class RunnableResultCallable implements Callable {
    public final int kind;
    public final Object result;
    public final Runnable task;

    public RunnableResultCallable(Runnable runnable, Object obj, int i) {
        this.kind = i;
        this.task = runnable;
        this.result = obj;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Kind 0 uses CallableTasks and every other kind uses RunnableCallables. Both receive the
        // same task and result.
        switch (this.kind) {
            case 0:
                return CallableTasks.runAndReturn(this.task, this.result);
            default:
                return RunnableCallables.runAndReturn(this.task, this.result);
        }
    }
}
