/*
 * Lets a ReportBuilder step run on an executor as a Callable. Kinds 0 to 3 call load, store,
 * submit or clear on the builder. Any other kind reads a ReportField value, so target must then be
 * a ReportField.
 */
package com.aliyun.emas.apm.crash;

import java.util.concurrent.Callable;

// Callable whose work on target is selected by kind.
public final class ReportCallable implements Callable {
    public final int kind;
    public final Object target;

    public ReportCallable(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        switch (this.kind) {
            case 0:
                return ReportBuilder.loadReport((ReportBuilder) this.target);
            case 1:
                return ReportBuilder.storeReport((ReportBuilder) this.target);
            case 2:
                return ReportBuilder.submitReport((ReportBuilder) this.target);
            case 3:
                return ReportBuilder.clearReport((ReportBuilder) this.target);
            default:
                return ReportBuilder.ReportField.readValue((ReportBuilder.ReportField) this.target);
        }
    }
}
