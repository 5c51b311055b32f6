// Stands for the crash SDK's device helpers; the shared ones come from the APM DeviceUtils.
package com.aliyun.emas.apm.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.os.StatFs;

import com.aliyun.emas.apm.util.CommonUtils;
import com.aliyun.emas.apm.util.DeviceUtils;

import java.io.Closeable;

public final class DeviceUtils2 {
    private DeviceUtils2() {
    }

    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (Exception ignored) {
        }
    }

    public static long totalRam(Context context) {
        return DeviceUtils.calculateTotalRamInBytes(context);
    }

    public static long availableRam(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        return mi.availMem;
    }

    public static long diskUsed(String path) {
        StatFs stat = new StatFs(path);
        return (stat.getBlockCountLong() - stat.getAvailableBlocksLong()) * stat.getBlockSizeLong();
    }

    public static boolean isDebuggable(Context context) {
        return CommonUtils.isDebuggable(context);
    }

    /** No listener runs before a crash, so a near proximity sensor is never known here. */
    public static boolean isProximityOn(Context context) {
        return false;
    }

    public static boolean jailbroken(Context context) {
        return DeviceUtils.isRooted(context);
    }

    public static boolean simulator(Context context) {
        return DeviceUtils.isEmulator(context);
    }

    public static int deviceState(Context context) {
        return DeviceUtils.getDeviceState(context);
    }

    public static String language() {
        return DeviceUtils.getLanguage();
    }

    public static String resolution(Context context) {
        return DeviceUtils.getResolution(context);
    }
}
