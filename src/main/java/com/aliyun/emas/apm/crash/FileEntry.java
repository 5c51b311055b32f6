/*
 * A mutable holder for a file name and path, where two entries are equal when both fields match.
 */
package com.aliyun.emas.apm.crash;

import android.text.TextUtils;

public class FileEntry {
    private String fileName;
    private String filePath;

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object instanceof FileEntry) {
            FileEntry oneFileEntry = (FileEntry) object;
            // TextUtils.equals treats two nulls as equal, so entries with both fields unset are
            // equal to each other.
            return TextUtils.equals(filePath, oneFileEntry.filePath) && TextUtils.equals(fileName, oneFileEntry.fileName);
        }
        return false;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    public void setFileName(String name) {
        this.fileName = name;
    }
}
