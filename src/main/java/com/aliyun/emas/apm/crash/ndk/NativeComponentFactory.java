// Stands for the crash SDK's native component.
package com.aliyun.emas.apm.crash.ndk;

import android.content.Context;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeHandler;
import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.NativeSessionFileProvider;

import java.io.File;

/**
 * Each session gets a folder under files/.apm-native where the native library (JniNativeApi) writes what it finds at
 * a native crash.
 */
public final class NativeComponentFactory implements CrashAnalysisNativeComponent {
    private final Context context;
    private final NativeApi api;
    private final boolean ucrashEnabled;

    private NativeComponentFactory(Context context, NativeApi api, boolean ucrashEnabled) {
        this.context = context;
        this.api = api;
        this.ucrashEnabled = ucrashEnabled;
    }

    /**
     * Always backs the component with a JniNativeApi built from the same context; ucrashEnabled is
     * passed on to initialize.
     */
    public static CrashAnalysisNativeComponent create(Context context, boolean ucrashEnabled, boolean ptraceDisabled) {
        return new NativeComponentFactory(context, new JniNativeApi(context), ucrashEnabled);
    }

    private File sessionDir(String sessionId) {
        // One folder per session id, e.g. session "abc" maps to files/.apm-native/abc; every
        // method derives it afresh, so no per-session state is kept.
        return new File(new File(context.getFilesDir(), ".apm-native"), sessionId);
    }

    @Override
    public void setNativeHandler(CrashAnalysisNativeHandler handler) {
        api.setNativeHandler(handler);
    }

    @Override
    public void prepareNativeSession(String sessionId) {
        File dir = sessionDir(sessionId);
        // The folder must exist before its absolute path is handed to the native library.
        dir.mkdirs();
        boolean ready = false;
        // A RuntimeException from the library and a false result both end in warnings only, so the
        // session carries on without native reporting instead of failing.
        try {
            ready = api.initialize(dir.getAbsolutePath(), context.getAssets(), ucrashEnabled);
        } catch (RuntimeException e) {
            Logger.getLogger().w("Native crash library could not start", e);
        }
        // This warning is also logged after an exception, since ready then stays false.
        if (!ready) Logger.getLogger().w("Native crash reporting is not available for session " + sessionId);
    }

    @Override
    public boolean hasCrashDataForSession(String sessionId) {
        String[] files = sessionDir(sessionId).list();
        // Any entry counts as crash data; a missing folder makes list() return null, which counts
        // as none.
        return files != null && files.length > 0;
    }

    @Override
    public NativeSessionFileProvider getSessionFileProvider(String sessionId) {
        // Built even when the folder is empty or absent; the getters then point at files that do
        // not exist.
        return new NativeSessionFileProvider(sessionDir(sessionId));
    }
}
