// Stand-in for the APM SDK's obfuscated internal com.aliyun.emas.apm.crash.b1 (called by name from
// app.tasks.DispatchTask): runs a callable on an executor and completes the task source with its outcome.
package com.aliyun.emas.apm.crash;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class b1 {
    public static void c(Callable<?> callable, Executor executor, TaskCompletionSource<Object> source) {
        executor.execute(() -> {
            try {
                source.trySetResult(callable.call());
            } catch (Exception e) {
                source.trySetException(e);
            }
        });
    }
}
