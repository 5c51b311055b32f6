/*
 * Manages a directory tree under the app's internal files directory: the named base holds
 * "reports" for flat report files and "open-sessions" with one subdirectory per session id. The
 * constructor creates the fixed directories, and session directories are created whenever one is
 * requested. Listing methods turn a null result from File into an empty list.
 */
package com.aliyun.emas.apm;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReportFileStore {
    private final File baseDir;
    private final File reportsDir;
    private final File openSessionsDir;

    public ReportFileStore(Context context, String directoryName) {
        baseDir = ensureDirectory(new File(context.getFilesDir(), directoryName));
        reportsDir = ensureDirectory(new File(baseDir, "reports"));
        openSessionsDir = ensureDirectory(new File(baseDir, "open-sessions"));
    }

    /**
     * A plain file sitting at the path is deleted so a directory can be made there. The results of
     * delete and mkdirs are not checked, so the returned File may still not be a directory.
     */
    private static File ensureDirectory(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                return file;
            }
            file.delete();
        }
        file.mkdirs();
        return file;
    }

    /**
     * Only builds the path; the file is not created.
     */
    public File getReportFile(String reportName) {
        return new File(reportsDir, reportName);
    }

    /**
     * Creates the session directory when absent, so the list and file methods that go through here
     * leave an empty directory behind for an unknown id.
     */
    public File getOpenSessionDir(String sessionId) {
        return ensureDirectory(new File(openSessionsDir, sessionId));
    }

    public List<File> listReports() {
        return toFileList(reportsDir.listFiles());
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. The return
     * value reflects only the top-level delete.
     */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    public List<String> listOpenSessions() {
        // Returns plain names, not File objects, of the entries under open-sessions.
        return toFileList(openSessionsDir.list());
    }

    public File getOpenSessionFile(String sessionId, String openSessionFileName) {
        return new File(getOpenSessionDir(sessionId), openSessionFileName);
    }

    public List<File> listOpenSessions(String directory, FilenameFilter filter) {
        return toFileList(getOpenSessionDir(directory).listFiles(filter));
    }

    public boolean deleteOpenSession(String directory) {
        return deleteRecursively(new File(openSessionsDir, directory));
    }


    /**
     * Arrays.asList returns a fixed-size view and emptyList is immutable, so callers cannot add to
     * or remove from either result.
     */
    private static <T> List<T> toFileList(@Nullable T[] files) {
        if (files != null) {
            return Arrays.asList(files);
        } else {
            return Collections.emptyList();
        }
    }
}
