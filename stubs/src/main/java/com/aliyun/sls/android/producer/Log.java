// Stand-in for the Aliyun Log Android SDK's Log: one log entry (key/value contents and its time in seconds).
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    final Map<String, String> content = new LinkedHashMap<>();
    long logTime = -1;

    public void putContent(String key, String value) {
        content.put(key, value);
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }
}
