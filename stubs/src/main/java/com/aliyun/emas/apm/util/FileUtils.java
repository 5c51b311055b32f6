// Stands for the APM SDK's FileUtils (a Kotlin object there: INSTANCE is kept for its Java callers).
package com.aliyun.emas.apm.util;

import java.io.File;

public final class FileUtils {
    public static final FileUtils INSTANCE = new FileUtils();

    /** Deletes a file or a directory with everything in it. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        return file.delete();
    }
}
