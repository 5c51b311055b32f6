// Stands for the APM SDK's ForkJvmHeapDumper. The fork is not rebuilt: the heap is dumped in this process.
package com.aliyun.emas.apm.hprof.dump;

import android.os.Debug;
import android.util.Log;

public final class ForkJvmHeapDumper {
    private static final ForkJvmHeapDumper INSTANCE = new ForkJvmHeapDumper();

    public static ForkJvmHeapDumper getInstance() {
        return INSTANCE;
    }

    public boolean dump(String path) {
        try {
            Debug.dumpHprofData(path);
            return true;
        } catch (Throwable e) {
            Log.w("ApmHeapDumper", "dump hprof failed", e);
            return false;
        }
    }
}
