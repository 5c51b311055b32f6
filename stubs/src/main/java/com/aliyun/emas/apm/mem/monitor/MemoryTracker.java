// Stands for the memory monitor's MemoryTracker: samples the Java heap, keeping the sample before.
package com.aliyun.emas.apm.mem.monitor;

public final class MemoryTracker {
    private static final MemoryTracker INSTANCE = new MemoryTracker();
    private volatile MemorySnapshot previous;
    private volatile MemorySnapshot current = new MemorySnapshot(0, 0);

    public static MemoryTracker getInstance() {
        return INSTANCE;
    }

    public void sample() {
        Runtime rt = Runtime.getRuntime();
        previous = current.getUsedBytes() > 0 ? current : null;
        current = new MemorySnapshot(rt.totalMemory() - rt.freeMemory(), rt.maxMemory());
    }

    public MemorySnapshot getCurrent() {
        return current;
    }

    public MemorySnapshot getPrevious() {
        return previous;
    }
}
