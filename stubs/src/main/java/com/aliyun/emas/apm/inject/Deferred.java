// Stands for the APM SDK's Deferred: a component that may become available later; handlers get its provider then.
package com.aliyun.emas.apm.inject;

public interface Deferred<T> {
    void whenAvailable(DeferredHandler<T> handler);

    interface DeferredHandler<T> {
        void handle(Provider<T> provider);
    }
}
