/*
 * Flags too many threads once /proc/self/status, re-read on each check, shows more threads than
 * the threshold three checks in a row. Any reading at or below the threshold resets the streak.
 */
package com.aliyun.emas.apm.mem.monitor;

public class ThreadCountRule implements MemoryRule {

    private int exceedCount = 0;
    private String reason = "";

    @Override
    public boolean check(AnalysisConfig rule) {
        ProcStatusReader.getInstance().refresh();
        ProcStatus status = ProcStatusReader.getInstance().getSnapshot();
        int count = status.getThreads();
        // Defaults to 700 when zero or negative. For example, readings 710, 720 and 705 return
        // false, false, true, and a fourth high reading still returns true while the counter keeps
        // growing.
        int th = rule.getThreadThreshold() > 0 ? rule.getThreadThreshold() : 700;
        boolean exceed = false;

        SessionAttributes.instance.put("threadCount", Long.toString(count));
        SessionAttributes.instance.put("threadNumThreshold", Integer.toString(th));

        if (count > th) {
            exceedCount++;
        } else {
            resetCounter();
        }

        exceed = exceedCount >= 3;
        if (exceed) {
            reason = "thread count is " + count + ", exceed threshold " + th;
        }
        return exceed;
    }

    public void resetCounter() {
        exceedCount = 0;
        reason = "";
    }

    @Override
    public String getReason() {
        return reason;
    }
}
