// Stands for the remote log SDK's LogLevel; each level carries its android.util.Log priority.
package com.aliyun.emas.apm.remote.log;

import android.util.Log;

public enum LogLevel {
    V(Log.VERBOSE), D(Log.DEBUG), I(Log.INFO), W(Log.WARN), E(Log.ERROR);

    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
