// Stands for the memory monitor's ProcStatus: values read from /proc/self/status.
package com.aliyun.emas.apm.mem.monitor;

public class ProcStatus {
    private int vmSize;
    private int vmRss;
    private int threads;

    public void setVmSize(int kb) { vmSize = kb; }

    public void setVmRss(int kb) { vmRss = kb; }

    public int getThreads() { return threads; }

    public void setThreads(int count) { threads = count; }
}
