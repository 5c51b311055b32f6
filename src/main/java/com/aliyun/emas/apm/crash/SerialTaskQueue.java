/*
 * Runs callables one at a time on an executor by chaining Play services Tasks. Each enqueue call,
 * under a lock, attaches a continuation to lastTask and returns it to the caller. lastTask is then
 * replaced by a follow-up that always succeeds with null, so a failed task never blocks the queue.
 * The constructor marks the executor thread that runs its first job, and assertOnWorkerThread
 * checks that mark.
 */
package com.aliyun.emas.apm.crash;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Manages a serial queue of tasks running on the given executor.
 *
 */
public class SerialTaskQueue {

    private final Executor executor;

    /**
     * An already completed task, so the first enqueued callable can start at once.
     */
    private Task lastTask = Tasks.forResult(null);

    private final ThreadLocal<Boolean> workerFlag = new ThreadLocal<>();

    public SerialTaskQueue(Executor executor) {
        this.executor = executor;
        // Only the thread that runs this runnable gets the flag.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                workerFlag.set(Boolean.TRUE);
            }
        });
    }

    private boolean isOnWorkerThread() {
        return Boolean.TRUE.equals(workerFlag.get());
    }

    public Executor getExecutor() {
        return executor;
    }

    public void assertOnWorkerThread() {
        if (!isOnWorkerThread()) {
            throw new IllegalStateException("Not running on background worker thread as intended.");
        }
    }

    /**
     * Enqueues a task into the task queue and chains it to existing tasks.
     */
    public Task enqueue(Callable runnable) {
        synchronized (lock) {
            // continueWith runs the callable whatever the outcome of the previous task, whose
            // result is ignored.
            Task next = lastTask.continueWith(executor, wrapCallable(runnable));
            // The caller keeps next with its real result or failure, while the queue moves on from
            // the chained, always-successful copy.
            lastTask = chain(next);
            return next;
        }
    }

    public Task enqueueSafely(Callable runnable) {
        synchronized (lock) {
            // continueWithTask expects the callable to return a Task, and next completes only when
            // that inner task does, so later items wait for it too.
            Task next = lastTask.continueWithTask(executor, wrapCallable(runnable));
            lastTask = chain(next);
            return next;
        }
    }

    /**
     * Enqueues a task into the task queue and chains it to existing tasks.
     */
    public Task enqueueRunnable(final Runnable runnable) {
        return enqueue(new Callable() {
            @Override
            public Void call() {
                runnable.run();
                return null;
            }
        });
    }

    private Continuation wrapCallable(final Callable callable) {
        return new Continuation() {
            @Override
            public Object then(Task task) {
                try {
                    return callable.call();
                } catch (Throwable e) {
                    // Because the generic cast is erased, the original exception, checked or not,
                    // propagates unwrapped, and the task fails with it.
                    throw rethrowUnchecked(e);
                }
            }

            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
                throw (T) throwable;
            }
        };
    }


    private Task chain(Task next) {
        return next.continueWith(executor, new Continuation() {
            @Override
            public Void then(Task task) {
                return null;
            }
        });
    }

    /**
     * Makes reading and replacing lastTask atomic, so concurrent enqueue calls get a strict order.
     */
    private final Object lock = new Object();
}
