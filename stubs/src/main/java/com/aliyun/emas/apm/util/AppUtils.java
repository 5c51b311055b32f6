// Stands for the APM SDK's AppUtils (a Kotlin object there: INSTANCE is kept for its Java callers).
package com.aliyun.emas.apm.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class AppUtils {
    public static final AppUtils INSTANCE = new AppUtils();

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = info(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = info(context);
        return info != null ? (int) info.getLongVersionCode() : 0;
    }
}
