// Stands for the crash SDK's NativeApi: the bridge to the native crash library.
package com.aliyun.emas.apm.crash.ndk;

import android.content.res.AssetManager;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeHandler;

public interface NativeApi {
    boolean initialize(String dataPath, AssetManager assetManager, boolean ucrashEnabled);

    void setNativeHandler(CrashAnalysisNativeHandler handler);
}
