// Stands for the APM SDK's CustomKeyValue: one custom key and its value.
package com.aliyun.emas.apm.keyvalue;

public final class CustomKeyValue {
    private final String key;
    private volatile String value;

    public CustomKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
