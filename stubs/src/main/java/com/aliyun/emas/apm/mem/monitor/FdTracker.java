// Stands for the memory monitor's FdTracker: counts the entries of /proc/self/fd.
package com.aliyun.emas.apm.mem.monitor;

import java.io.File;

public final class FdTracker {
    private static final FdTracker INSTANCE = new FdTracker();
    private volatile FdSnapshot current = new FdSnapshot(0);

    public static FdTracker getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        String[] fds = new File("/proc/self/fd").list();
        current = new FdSnapshot(fds == null ? 0 : fds.length);
    }

    public FdSnapshot getCurrent() {
        return current;
    }
}
