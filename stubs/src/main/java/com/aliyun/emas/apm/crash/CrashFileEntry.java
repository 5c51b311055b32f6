// Stands for the crash SDK's CrashFileEntry: a native crash file under a report name (the type is not kept).
package com.aliyun.emas.apm.crash;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CrashFileEntry implements FileSource {
    private final String name;
    private final File file;

    public CrashFileEntry(String name, String type, File file) {
        this.name = name;
        this.file = file;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public InputStream openStream() throws IOException {
        return file != null && file.isFile() ? new FileInputStream(file) : null;
    }
}
