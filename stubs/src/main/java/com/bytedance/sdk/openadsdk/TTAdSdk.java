// Stand-in for the Pangle/CSJ (GroMore) ad SDK entry point TTAdSdk (no registry serves the SDK).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile TTAdConfig config;
    private static volatile boolean ready;

    private TTAdSdk() {}

    public static void init(Context context, TTAdConfig adConfig) { config = adConfig; }

    /** Reports success on the main looper once init has been given a config. */
    public static void start(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = config != null;
            if (callback == null) return;
            if (ready) callback.success(); else callback.fail(4000, "init not called");
        });
    }

    public static boolean isSdkReady() { return ready; }

    public static TTAdManager getAdManager() { return MANAGER; }

    public interface Callback {
        void success();
        void fail(int code, String msg);
    }
}
