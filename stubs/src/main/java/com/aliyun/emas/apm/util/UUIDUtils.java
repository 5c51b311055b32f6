// Stands for the APM SDK's UUIDUtils.
package com.aliyun.emas.apm.util;

import java.util.UUID;

public final class UUIDUtils {
    private UUIDUtils() {
    }

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
