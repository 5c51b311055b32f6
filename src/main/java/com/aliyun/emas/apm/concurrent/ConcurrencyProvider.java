/*
 * Supplies one value on each get call, using kind to choose among the ExecutorsRegistrar factory
 * methods, an empty set, or a ComponentProviders default.
 */
package com.aliyun.emas.apm.concurrent;

import com.aliyun.emas.apm.components.ComponentProviders;
import com.aliyun.emas.apm.inject.Provider;

import java.util.Collections;

// Provider whose supplied value is selected by kind.
public final class ConcurrencyProvider implements Provider {
    public final int kind;

    public ConcurrencyProvider(int i) {
        this.kind = i;
    }

    @Override // com.aliyun.emas.apm.inject.Provider
    public final Object get() {
        switch (this.kind) {
            case 0:
                return ExecutorsRegistrar.createBackgroundExecutor();
            case 1:
                return ExecutorsRegistrar.createLiteExecutor();
            case 2:
                return ExecutorsRegistrar.createBlockingExecutor();
            case 3:
                return ExecutorsRegistrar.createScheduler();
            // Kind 4 yields the immutable shared set from Collections.emptySet, so callers cannot
            // add to it.
            case 4:
                return Collections.emptySet();
            default:
                return ComponentProviders.defaultValue();
        }
    }
}
