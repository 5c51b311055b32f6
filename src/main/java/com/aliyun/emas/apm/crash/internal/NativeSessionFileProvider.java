// Stands for the crash SDK's NativeSessionFileProvider: the files the native library leaves in a session's folder.
package com.aliyun.emas.apm.crash.internal;

import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;

import java.io.File;

/**
 * Maps each native crash artifact to a fixed file name inside one session folder; nothing here
 * checks that a file exists, so callers must test each returned File.
 */
public class NativeSessionFileProvider {
    private final File dir;

    /** With a null folder every file is missing. */
    public NativeSessionFileProvider(File dir) {
        this.dir = dir;
    }

    private File file(String name) {
        // A null folder gives null from every getter, not a File resolved against the working
        // directory.
        return dir == null ? null : new File(dir, name);
    }

    public File getMinidumpFile() { return file("crash.dmp"); }

    public File getMetadataFile() { return file("metadata"); }

    public File getMeminfoFile() { return file("memory_info"); }

    public File getStatusFile() { return file("status"); }

    public File getLogcatFile() { return file("logcat"); }

    public File getMapsFile() { return file("maps"); }

    public File getFdsFile() { return file("fds"); }

    /**
     * This is the only artifact whose name starts with a dot.
     */
    public File getJavaStackFile() { return file(".javastack"); }

    public File getTombstoneInfoFile() { return file("tombstone"); }

    /** The native library records no exit info of its own. */
    public CrashAnalysisReport.ApplicationExitInfo getApplicationExitInto() { return null; }
}
