/*
 * Serves as both a task continuation and a deferred handler, with one untyped target whose type
 * must match kind. The two methods use different kind ranges. then handles 0 and 1 itself and
 * sends the rest to CrashUtils, while handle treats 2, 3 and 4 itself and sends the rest to the
 * native component callback.
 */
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeHandler;
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagHandler;
import com.aliyun.emas.apm.inject.Deferred;
import com.aliyun.emas.apm.inject.Provider;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.CountDownLatch;

// Task continuation and deferred handler whose action on target is selected by kind.
public final class CrashTaskHandler implements Continuation, Deferred.DeferredHandler {
    public final int kind;
    public final Object target;

    public CrashTaskHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // com.aliyun.emas.apm.inject.Deferred.DeferredHandler
    public void handle(Provider provider) {
        // Here kinds 0 and 1 also reach the default branch, which casts target to
        // NativeComponentProvider.
        switch (this.kind) {
            case 2:
                LagComponentProvider.registerLagHandler((CrashAnalysisLagHandler) this.target, provider);
                return;
            case 3:
                NativeComponentProvider.startNativeSession((String) this.target, provider);
                return;
            case 4:
                NativeComponentProvider.registerNativeHandler((CrashAnalysisNativeHandler) this.target, provider);
                return;
            default:
                NativeComponentProvider.onNativeComponentAvailable((NativeComponentProvider) this.target, provider);
                return;
        }
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        // Here kinds 2, 3 and 4 reach the default branch and cast target to CrashUtils.
        switch (this.kind) {
            case 0:
                return CrashTaskRunner.forwardResult((TaskCompletionSource) this.target, task);
            case 1:
                return CrashTaskRunner.countDownOnComplete((CountDownLatch) this.target, task);
            default:
                return CrashUtils.onTaskComplete((CrashUtils) this.target, task);
        }
    }
}
