// Stands for the memory monitor's FdSnapshot: the number of open file descriptors.
package com.aliyun.emas.apm.mem.monitor;

public final class FdSnapshot {
    private final int fdCount;

    public FdSnapshot(int fdCount) {
        this.fdCount = fdCount;
    }

    public int getFdCount() {
        return fdCount;
    }
}
