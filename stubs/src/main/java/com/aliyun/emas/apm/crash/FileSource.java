// Stands for the crash SDK's FileSource: a named input to archive with a native crash.
package com.aliyun.emas.apm.crash;

import java.io.IOException;
import java.io.InputStream;

public interface FileSource {
    String getName();

    /** Null when there is nothing to read. */
    InputStream openStream() throws IOException;
}
