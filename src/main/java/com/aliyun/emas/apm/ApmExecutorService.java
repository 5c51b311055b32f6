/*
 * Executor service type that also carries the SDK's executor extension methods.
 */
package com.aliyun.emas.apm;

import java.util.concurrent.ExecutorService;

public interface ApmExecutorService extends
        ExecutorService,
        ExecutorExtension {
}
