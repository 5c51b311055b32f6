// Stands for the crash SDK's session id maker: ids start with the time, so later sessions sort after earlier ones.
package com.aliyun.emas.apm.crash;

import java.util.Locale;
import java.util.UUID;

public class FloatingLifecycleObserver {
    public String newSessionId() {
        return String.format(Locale.US, "%013d", System.currentTimeMillis())
                + UUID.randomUUID().toString().replace("-", "").substring(0, 19);
    }
}
