/*
 * Supplies a FilenameFilter for directory listings whose test is delegated to CrashFileUtils. Kind
 * 0 picks the report file check and any other value picks the session file check.
 */
package com.aliyun.emas.apm.crash;

import java.io.File;
import java.io.FilenameFilter;

// File name filter whose rule is selected by kind.
public final class CrashFileFilter implements FilenameFilter {
    public final int kind;

    public CrashFileFilter(int i) {
        this.kind = i;
    }

    @Override // java.io.FilenameFilter
    public final boolean accept(File file, String str) {
        switch (this.kind) {
            case 0:
                return CrashFileUtils.isReportFile(file, str);
            default:
                return CrashFileUtils.isSessionFile(file, str);
        }
    }
}
