// Stands for the performance SDK's product options.
package com.aliyun.emas.apm.performance;

import com.aliyun.emas.apm.ApmProductOptions;

public class PerformanceOptions extends ApmProductOptions {
    private final boolean customLaunchEnd;

    /** With customLaunchEnd the app ends its launch itself (LaunchAnalysis.reportLaunchEnd). */
    public PerformanceOptions(boolean customLaunchEnd) {
        this.customLaunchEnd = customLaunchEnd;
    }

    public boolean isCustomLaunchEnd() {
        return customLaunchEnd;
    }
}
