/*
 * Flags a file-descriptor leak when FdTracker's freshly refreshed count stays above a threshold
 * for three checks in a row, and writes the count and threshold into SessionAttributes on every
 * call.
 */
package com.aliyun.emas.apm.mem.monitor;

public class FdCountRule implements MemoryRule {

    private int exceedCount = 0;
    private String reason = "";

    @Override
    public boolean check(AnalysisConfig rule) {
        FdTracker.getInstance().refresh();
        FdSnapshot snapshot = FdTracker.getInstance().getCurrent();
        int fdCount = snapshot.getFdCount();
        // Falls back to 700 when the configured threshold is zero or negative. For example, counts
        // 750, 760 and 710 return false, false, true, and any count of 700 or less resets the
        // streak.
        int th = rule.getFdThreshold() > 0 ? rule.getFdThreshold() : 700;
        boolean exceed = false;

        SessionAttributes kk = SessionAttributes.instance;
        kk.put("fdCount", Long.toString(fdCount));
        kk.put("fdNumThreshold", Integer.toString(th));

        if (fdCount > th) {
            exceedCount++;
        } else {
            resetCounter();
        }

        exceed = exceedCount >= 3;
        if (exceed) {
            reason = "file description count is " + fdCount + ", exceed threshold " + th;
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
