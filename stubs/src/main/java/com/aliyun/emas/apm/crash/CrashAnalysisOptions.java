// Stands for the crash SDK's product options.
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.ApmProductOptions;

public class CrashAnalysisOptions extends ApmProductOptions {
    private final boolean ptraceDisabled;

    public CrashAnalysisOptions(boolean ptraceDisabled) {
        this.ptraceDisabled = ptraceDisabled;
    }

    public boolean isPtraceDisabled() {
        return ptraceDisabled;
    }
}
