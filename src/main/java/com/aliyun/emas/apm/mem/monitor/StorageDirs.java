/*
 * Lays out the monitor's directories under the app's files dir as .mem.monitor/javaLeak with
 * reports and open-sessions children, creating each one on construction.
 */
package com.aliyun.emas.apm.mem.monitor;

import android.content.Context;

import java.io.File;

public class StorageDirs {
    private final File rootDir;
    private final File leakDir;
    private final File reportsDir;
    private final File openSessionsDir;

    public StorageDirs(Context context) {
        rootDir = ensureDir(new File(context.getFilesDir(), ".mem.monitor"));
        leakDir = ensureDir(new File(rootDir, "javaLeak"));
        reportsDir = ensureDir(new File(leakDir, "reports"));
        openSessionsDir = ensureDir(new File(leakDir, "open-sessions"));
    }

    /**
     * Deletes a plain file at the path before mkdirs. A failed mkdirs is ignored and the File is
     * returned anyway. It is static synchronized, so concurrent callers create directories one at
     * a time.
     */
    private static synchronized File ensureDir(File dir) {
        if (dir.exists()) {
            // 对于已经存在一个文件, 但不是一个目录的情形, 需要先将其删除
            if (!dir.isDirectory()) {
                dir.delete();
            } else {
                return dir;
            }
        }
        dir.mkdirs();
        return dir;
    }

    public File getReportsDir() {
        return reportsDir;
    }

    /**
     * Creates the session dir on demand, so files from getSessionFile can be written without
     * further setup.
     */
    public File getSessionDir(String sessionId) {
        return ensureDir(new File(openSessionsDir, sessionId));
    }

    public File getSessionFile(String sessionId, String fileName) {
        File dir = getSessionDir(sessionId);
        return new File(dir, fileName);
    }

    public File getOpenSessionsDir() {
        return openSessionsDir;
    }
}
