// Stands for the crash SDK's uncaught exception handler.
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the crash through its listener, then hands the exception to the handler that was installed before.
 */
class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    interface ExceptionListener {
        void onUncaughtException(SettingProvider provider, Thread thread, Throwable ex);
    }

    private final ExceptionListener listener;
    private final SettingProvider provider;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * True while a crash is being handled, which hasCrashed exposes to other code.
     */
    private final AtomicBoolean crashed = new AtomicBoolean(false);

    CrashExceptionHandler(ExceptionListener listener, SettingProvider provider,
                          Thread.UncaughtExceptionHandler defaultHandler, CrashAnalysisNativeComponent nativeComponent) {
        this.listener = listener;
        this.provider = provider;
        this.defaultHandler = defaultHandler;
    }

    boolean hasCrashed() {
        return crashed.get();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The flag is set first, so it is already visible while the listener records the crash.
        crashed.set(true);
        try {
            // A null thread or exception skips recording, but the previous handler is still
            // called.
            if (thread != null && ex != null) listener.onUncaughtException(provider, thread, ex);
        } catch (Exception e) {
            Logger.getLogger().e("An error occurred in the uncaught exception handler", e);
        } finally {
            // The finally block guarantees the previous handler runs whatever recording did. The
            // flag is cleared only after that handler returns.
            if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
            crashed.set(false);
        }
    }
}
