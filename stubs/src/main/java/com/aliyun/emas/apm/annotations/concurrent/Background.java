// Stands for the APM SDK's @Background qualifier of the shared background executor.
package com.aliyun.emas.apm.annotations.concurrent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Background {
}
