/*
 * Sorts File objects by age by casting both raw arguments to File and delegating the comparison to
 * MonitorHandler.compareByAge.
 */
package com.aliyun.emas.apm.mem.monitor;

import java.io.File;
import java.util.Comparator;

public final class FileAgeComparator
    implements Comparator {

  @Override
  public final int compare(Object leftFile, Object rightFile) {
    return MonitorHandler.compareByAge((File)leftFile, (File)rightFile);
  }
}
