// Stands for the memory monitor's MemoryRule: one check that may start a dump.
package com.aliyun.emas.apm.mem.monitor;

public interface MemoryRule {
    boolean check(AnalysisConfig rule);

    String getReason();
}
