// Stands for the crash SDK's file helpers: report files end in ".json", a session's event files start with "event".
package com.aliyun.emas.apm.crash;

import java.io.File;

public final class CrashFileUtils {
    private CrashFileUtils() {
    }

    public static int compareFiles(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }

    public static boolean isReportFile(File dir, String name) {
        return name.endsWith(".json");
    }

    public static boolean isSessionFile(File dir, String name) {
        return name.startsWith("event");
    }
}
