package com.aliyun.emas.apm.concurrent;

import java.util.concurrent.Callable;

// Runs the task as a Callable, by the helper selected by kind.
public final class RunnableCallable implements Callable {
    public final int kind;
    public final Runnable task;

    public RunnableCallable(Runnable runnable, int i) {
        this.kind = i;
        this.task = runnable;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Kind 0 uses CallableTasks and every other kind uses RunnableCallables. Both receive the
        // same task.
        switch (this.kind) {
            case 0:
                return CallableTasks.runAndReturnNull(this.task);
            default:
                return RunnableCallables.runAndReturnNull(this.task);
        }
    }
}
