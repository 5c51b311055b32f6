// Stands for the APM SDK's CustomKeyValueProvider: the custom keys set so far.
package com.aliyun.emas.apm.keyvalue;

import java.util.List;

public interface CustomKeyValueProvider {
    List<CustomKeyValue> getCachedCustomKeyValues();
}
