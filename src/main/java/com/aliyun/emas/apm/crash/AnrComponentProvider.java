// Stands for the crash SDK's AnrComponentProvider.
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrComponent;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrHandler;
import com.aliyun.emas.apm.inject.Deferred;

/**
 * The ANR component once it is there; none is registered in this app, so ANRs come from the system's exit reasons
 * (see CrashSessionManager.recordExitInfo).
 */
final class AnrComponentProvider implements CrashAnalysisAnrComponent {
    /**
     * The component may arrive after this provider is built. Every call goes through
     * whenAvailable.
     */
    private final Deferred<CrashAnalysisAnrComponent> deferred;
    /**
     * volatile because the whenAvailable callback may set it on another thread, while
     * isAnrDetectedSupported reads it without a lock.
     */
    private volatile CrashAnalysisAnrComponent component;

    @SuppressWarnings("unchecked")
    AnrComponentProvider(Deferred deferred) {
        this.deferred = deferred;
        // Registered in the constructor, so the field is filled as soon as the deferred component
        // becomes available.
        this.deferred.whenAvailable(p -> component = p.get());
    }

    @Override
    public void setAnrHandler(CrashAnalysisAnrHandler handler) {
        // The handler is applied whenever the component appears, even if that happens long after
        // this call.
        deferred.whenAvailable(p -> p.get().setAnrHandler(handler));
    }

    @Override
    public void prepareAnrSession(String sessionId) {
        deferred.whenAvailable(p -> p.get().prepareAnrSession(sessionId));
    }

    @Override
    public boolean isAnrDetectedSupported() {
        CrashAnalysisAnrComponent c = component;
        // Reports false until the component has arrived.
        return c != null && c.isAnrDetectedSupported();
    }
}
