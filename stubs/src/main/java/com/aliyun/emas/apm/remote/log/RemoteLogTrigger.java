// Stands for the remote log SDK's RemoteLogTrigger. Log upload tasks come from the TLog service, which is not rebuilt:
// a pull is logged and its time kept.
package com.aliyun.emas.apm.remote.log;

public final class RemoteLogTrigger {
    private static final RemoteLogTrigger INSTANCE = new RemoteLogTrigger();
    private volatile long pullInterval;
    private volatile long lastPullTime;

    public static RemoteLogTrigger getInstance() {
        return INSTANCE;
    }

    /** 0 or null stops periodic pulling. */
    public void setPullInterval(Long interval) {
        pullInterval = interval == null ? 0 : interval;
    }

    public void pullTask() {
        lastPullTime = System.currentTimeMillis();
        RemoteLogManager.getInstance().log(LogLevel.D, "pull remote log task, interval=" + pullInterval);
    }
}
