/*
 * Adds a report interval, one minute by default, and a maximum event count, eight by default, to
 * an event rule; the setter and getter names differ from the field names.
 */
package com.aliyun.emas.apm.performance;

import com.aliyun.emas.apm.settings.EventRule;

import java.util.concurrent.TimeUnit;

public class PageRule extends EventRule {

    /**
     * 60000 ms unless setReportPeriodicity changes it.
     */
    private long timeoutMillis = TimeUnit.MINUTES.toMillis(1);

    private int maxPending = 8;

    public void setReportPeriodicity(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getReportInterval() {
        return this.timeoutMillis;
    }

    public void setMaxEventCount(int maxPending) {
        this.maxPending = maxPending;
    }

    public int getMaxEventCount() {
        return this.maxPending;
    }
}
