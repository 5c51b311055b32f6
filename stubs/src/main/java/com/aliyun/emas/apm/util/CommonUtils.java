// Stands for the APM SDK's CommonUtils.
package com.aliyun.emas.apm.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
