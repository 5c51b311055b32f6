// Stands for the APM SDK's injection Provider: supplies an instance on demand.
package com.aliyun.emas.apm.inject;

public interface Provider<T> {
    T get();
}
