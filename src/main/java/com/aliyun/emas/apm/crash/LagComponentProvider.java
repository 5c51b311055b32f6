// Stands for the crash SDK's LagComponentProvider: hands the lag handler to the lag component once it is there.
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagComponent;
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagHandler;
import com.aliyun.emas.apm.inject.Deferred;
import com.aliyun.emas.apm.inject.Provider;

final class LagComponentProvider implements CrashAnalysisLagComponent {
    private final Deferred deferred;

    LagComponentProvider(Deferred deferred) {
        this.deferred = deferred;
    }

    /**
     * Reads the component from the provider at call time and does nothing when the provider yields
     * null, so a missing component never throws here.
     */
    static void registerLagHandler(CrashAnalysisLagHandler handler, Provider provider) {
        CrashAnalysisLagComponent c = (CrashAnalysisLagComponent) provider.get();
        if (c != null) c.setLagHandler(handler);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setLagHandler(CrashAnalysisLagHandler handler) {
        // Nothing is set at once: the handler is wrapped in a CrashTaskHandler tagged 2 and handed
        // to the deferred, so no state is kept on this object.
        deferred.whenAvailable(new CrashTaskHandler(handler, 2));
    }
}
