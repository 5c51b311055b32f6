// Stands for the crash SDK's ExecutorFactory: a single named background thread.
package com.aliyun.emas.apm.crash;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorFactory {
    private ExecutorFactory() {
    }

    public static ExecutorService createExecutorService(String name) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }
}
