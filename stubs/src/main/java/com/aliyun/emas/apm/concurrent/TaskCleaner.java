// Stands for the APM SDK's TaskCleaner: an executor that forgets each task once it has run.
package com.aliyun.emas.apm.concurrent;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Executor;

public final class TaskCleaner implements Executor {
    private final Executor delegate;
    final Set<Runnable> pending = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    public TaskCleaner(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        pending.add(task);
        delegate.execute(() -> runTask(this, task));
    }

    public static void runTask(TaskCleaner owner, Runnable task) {
        try {
            task.run();
        } finally {
            owner.pending.remove(task);
        }
    }
}
