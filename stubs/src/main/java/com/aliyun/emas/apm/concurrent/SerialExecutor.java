// Stands for the APM SDK's SerialExecutor: runs its tasks one after another on a delegate executor.
package com.aliyun.emas.apm.concurrent;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    private final Executor delegate;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private boolean running;

    public SerialExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized void execute(Runnable task) {
        queue.add(task);
        if (!running) next();
    }

    private synchronized void next() {
        Runnable task = queue.poll();
        running = task != null;
        if (task != null) delegate.execute(() -> runTask(this, task));
    }

    public static void runTask(SerialExecutor owner, Runnable task) {
        try {
            task.run();
        } finally {
            owner.next();
        }
    }
}
