/*
 * Builds a component from the container it is given, using kind to choose which static factory
 * receives that container: one of the four ExecutorsRegistrar getters, the user agent publisher,
 * or the crash lag registrar. The instance keeps no state beyond kind, so one factory can serve
 * every create call.
 */
package com.aliyun.emas.apm.concurrent;

import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentFactory;
import com.aliyun.emas.apm.crash.lag.CrashAnalysisLagRegistrar;
import com.aliyun.emas.apm.platforminfo.DefaultUserAgentPublisher;

// Component factory whose created instance is selected by kind.
public final class ConcurrentComponentFactory implements ComponentFactory {
    public final int kind;

    public ConcurrentComponentFactory(int i) {
        this.kind = i;
    }

    @Override // com.aliyun.emas.apm.components.ComponentFactory
    public final Object create(ComponentContainer componentContainer) {
        switch (this.kind) {
            case 0:
                return ExecutorsRegistrar.getBackgroundExecutor(componentContainer);
            case 1:
                return ExecutorsRegistrar.getLiteExecutor(componentContainer);
            case 2:
                return ExecutorsRegistrar.getBlockingExecutor(componentContainer);
            case 3:
                return ExecutorsRegistrar.getScheduler(componentContainer);
            case 4:
                return DefaultUserAgentPublisher.fromContainer(componentContainer);
            // Every kind above 4 reaches the lag registrar, not just 5.
            default:
                return CrashAnalysisLagRegistrar.provideComponent(componentContainer);
        }
    }
}
