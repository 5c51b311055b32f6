// Stands for the APM SDK's ProcessUtils.
package com.aliyun.emas.apm.util;

import android.app.Application;
import android.content.Context;

public final class ProcessUtils {
    private ProcessUtils() {
    }

    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
