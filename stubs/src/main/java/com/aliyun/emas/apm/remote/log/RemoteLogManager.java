// Stands for the remote log SDK's RemoteLogManager.
package com.aliyun.emas.apm.remote.log;

import android.content.Context;
import android.util.Log;

import com.ut.device.UTDevice;

/**
 * The native log engine is not rebuilt, so it stays uninitialised (state 0) and its own messages go to
 * android.util.Log.
 */
public final class RemoteLogManager {
    private static final RemoteLogManager INSTANCE = new RemoteLogManager();
    private volatile Context context;
    private volatile String securityKey;

    public static RemoteLogManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String securityKey) {
        this.context = context.getApplicationContext();
        this.securityKey = securityKey;
    }

    public static String getUtdid() {
        Context c = INSTANCE.context;
        return c == null ? null : UTDevice.getUtdid(c);
    }

    /** 0 not initialised, 2 the native engine is open. */
    public int getInitState() {
        return 0;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void log(LogLevel level, String message) {
        log(level, message, null);
    }

    public void log(LogLevel level, String message, Throwable error) {
        Log.println(level.priority, "ApmRemoteLog", error == null ? message : message + '\n' + Log.getStackTraceString(error));
    }
}
