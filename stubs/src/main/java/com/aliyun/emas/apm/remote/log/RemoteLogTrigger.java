// Stands for the remote log SDK's RemoteLogTrigger.
package com.aliyun.emas.apm.remote.log;

/**
 * Log upload tasks come from the TLog service, which is not rebuilt: a pull is only logged.
 */
public final class RemoteLogTrigger {
    private static final RemoteLogTrigger INSTANCE = new RemoteLogTrigger();
    private volatile long pullInterval;

    public static RemoteLogTrigger getInstance() {
        return INSTANCE;
    }

    /** 0 or null stops periodic pulling. */
    public void setPullInterval(Long interval) {
        pullInterval = interval == null ? 0 : interval;
    }

    public void pullTask() {
        RemoteLogManager.getInstance().log(LogLevel.D, "pull remote log task, interval=" + pullInterval);
    }
}
