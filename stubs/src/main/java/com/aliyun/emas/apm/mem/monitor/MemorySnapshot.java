// Stands for the memory monitor's MemorySnapshot: Java heap in use and its share of the heap limit.
package com.aliyun.emas.apm.mem.monitor;

public final class MemorySnapshot {
    private final long usedBytes;
    private final long maxBytes;

    public MemorySnapshot(long usedBytes, long maxBytes) {
        this.usedBytes = usedBytes;
        this.maxBytes = maxBytes;
    }

    public long getUsedBytes() {
        return usedBytes;
    }

    public float getUsageRatio() {
        return maxBytes > 0 ? usedBytes / (float) maxBytes : 0f;
    }
}
