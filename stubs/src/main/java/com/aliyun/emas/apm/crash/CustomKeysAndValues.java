// Stands for the crash SDK's CustomKeysAndValues: several custom keys set at once.
package com.aliyun.emas.apm.crash;

import java.util.Map;

public class CustomKeysAndValues {
    public final Map<String, String> keysAndValues;

    public CustomKeysAndValues(Map<String, String> keysAndValues) {
        this.keysAndValues = keysAndValues;
    }
}
