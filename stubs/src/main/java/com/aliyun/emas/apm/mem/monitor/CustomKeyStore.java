// Stands for the memory monitor's CustomKeyStore: custom keys attached to a memory report.
package com.aliyun.emas.apm.mem.monitor;

public final class CustomKeyStore extends KeyValueList {
    public static final CustomKeyStore instance = new CustomKeyStore();
}
