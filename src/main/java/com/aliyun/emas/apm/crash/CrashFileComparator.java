/*
 * Provides one Comparator for two unrelated element types: the arguments are cast to File or to
 * CustomAttribute depending on kind. A comparator must therefore only sort the matching type, or
 * compare throws ClassCastException.
 */
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;

import java.io.File;
import java.util.Comparator;

// Compares files (kind 0) or custom attributes (otherwise).
public final class CrashFileComparator implements Comparator {
    public final int kind;

    public CrashFileComparator(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return CrashFileUtils.compareFiles((File) obj, (File) obj2);
            default:
                return CrashUtils.compareAttributes((CrashAnalysisReport.CustomAttribute) obj, (CrashAnalysisReport.CustomAttribute) obj2);
        }
    }
}
