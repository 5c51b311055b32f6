// Stands for the APM SDK's ExecutorExtension, which ApmExecutorService adds to ExecutorService.
package com.aliyun.emas.apm;

public interface ExecutorExtension {
}
