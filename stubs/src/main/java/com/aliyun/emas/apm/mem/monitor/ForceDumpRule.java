// Stands for the memory monitor's ForceDumpRule: fires once after a dump was requested.
package com.aliyun.emas.apm.mem.monitor;

public class ForceDumpRule implements MemoryRule {
    private boolean forceDump;

    public void setForceDump(boolean forceDump) {
        this.forceDump = forceDump;
    }

    @Override
    public boolean check(AnalysisConfig rule) {
        boolean fire = forceDump;
        forceDump = false;
        return fire;
    }

    @Override
    public String getReason() {
        return "dump requested";
    }
}
