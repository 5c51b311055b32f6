// Stands for the memory monitor's SessionAttributes: the measured values and limits of the current session.
package com.aliyun.emas.apm.mem.monitor;

public final class SessionAttributes extends KeyValueList {
    public static final SessionAttributes instance = new SessionAttributes();
}
