// Stands for the APM SDK's DeviceUtils: device facts sent with each report.
package com.aliyun.emas.apm.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static String getLanguage() {
        return Locale.getDefault().toString();
    }

    public static String getResolution(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return m.widthPixels + "*" + m.heightPixels;
    }

    /** 0 x86, 1 x86_64, 5 armeabi, 6 armeabi-v7a, 9 arm64-v8a, 7 anything else. */
    public static int getDeviceArchitecture() {
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        switch (abi) {
            case "x86": return 0;
            case "x86_64": return 1;
            case "armeabi": return 5;
            case "armeabi-v7a": return 6;
            case "arm64-v8a": return 9;
            default: return 7;
        }
    }

    public static int getDeviceCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static long calculateTotalRamInBytes(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        return mi.totalMem;
    }

    public static long getDiskSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
    }

    public static boolean isRooted(Context context) {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) return true;
        }
        return false;
    }

    /** Bits: 1 emulator, 2 rooted, 4 debugger attached. */
    public static int getDeviceState(Context context) {
        return (isEmulator(context) ? 1 : 0) | (isRooted(context) ? 2 : 0) | (Debug.isDebuggerConnected() ? 4 : 0);
    }
}
