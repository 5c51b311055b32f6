// Stands for the crash SDK's rule of the "lag" event: how long a main-thread message may run.
package com.aliyun.emas.apm.crash.lag;

import com.aliyun.emas.apm.settings.EventRule;

public class LagEventRule extends EventRule {
    private long lagThreshold = 3000;

    public long getLagThreshold() {
        return lagThreshold;
    }

    public void setLagThreshold(long lagThreshold) {
        this.lagThreshold = lagThreshold;
    }
}
