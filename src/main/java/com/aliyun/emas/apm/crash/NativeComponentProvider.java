// Stands for the crash SDK's NativeComponentProvider: the native component once it is there, no-ops before.
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeHandler;
import com.aliyun.emas.apm.crash.internal.NativeSessionFileProvider;
import com.aliyun.emas.apm.inject.Deferred;
import com.aliyun.emas.apm.inject.Provider;

final class NativeComponentProvider implements CrashAnalysisNativeComponent {
    private final Deferred deferred;
    /**
     * Stays null until onNativeComponentAvailable stores what the provider yields; volatile so the
     * query methods on other threads see that write without locking.
     */
    private volatile CrashAnalysisNativeComponent component;

    @SuppressWarnings("unchecked")
    NativeComponentProvider(Deferred deferred) {
        this.deferred = deferred;
        // Registers a task tagged 0 that carries this object, so the deferred can fill the
        // component field of this very instance once the component is there.
        deferred.whenAvailable(new CrashTaskHandler(this, 0));
    }

    /**
     * The provider may yield null, in which case the query methods keep answering as if no
     * component existed.
     */
    static void onNativeComponentAvailable(NativeComponentProvider owner, Provider provider) {
        owner.component = (CrashAnalysisNativeComponent) provider.get();
    }

    static void registerNativeHandler(CrashAnalysisNativeHandler handler, Provider provider) {
        CrashAnalysisNativeComponent c = (CrashAnalysisNativeComponent) provider.get();
        if (c != null) c.setNativeHandler(handler);
    }

    static void startNativeSession(String sessionId, Provider provider) {
        CrashAnalysisNativeComponent c = (CrashAnalysisNativeComponent) provider.get();
        if (c != null) c.prepareNativeSession(sessionId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setNativeHandler(CrashAnalysisNativeHandler handler) {
        // Handler and session setup go through the deferred (tags 4 and 3) rather than through the
        // component field, so they are never skipped because the field is still null.
        deferred.whenAvailable(new CrashTaskHandler(handler, 4));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void prepareNativeSession(String sessionId) {
        deferred.whenAvailable(new CrashTaskHandler(sessionId, 3));
    }

    @Override
    public boolean hasCrashDataForSession(String sessionId) {
        // The volatile field is read once into a local so the null check and the call use the same
        // component.
        CrashAnalysisNativeComponent c = component;
        return c != null && c.hasCrashDataForSession(sessionId);
    }

    @Override
    public NativeSessionFileProvider getSessionFileProvider(String sessionId) {
        CrashAnalysisNativeComponent c = component;
        // Before the component exists, this returns a NativeSessionFileProvider built with null
        // rather than null itself, just as hasCrashDataForSession then answers false.
        return c != null ? c.getSessionFileProvider(sessionId) : new NativeSessionFileProvider(null);
    }
}
