/*
 * Process-wide store of at most 64 custom key-value pairs, shared through one lazily created
 * instance. Writes and reads synchronize on that instance, and readers receive a copied list.
 */
package com.aliyun.emas.apm;

import android.text.TextUtils;

import com.aliyun.emas.apm.keyvalue.CustomKeyValue;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;

import java.util.ArrayList;
import java.util.List;

public class CustomKeyValueStore implements CustomKeyValueProvider {
    private static final int LIMIT = 64;

    public abstract static class InstanceHolder {

        /**
         * Created when the holder class is first initialized, which the JVM does once, on the
         * first getInstance call.
         */
        private static final CustomKeyValueStore instance = new CustomKeyValueStore();

        public static CustomKeyValueStore getInstance() {
            return instance;
        }
    }

    public static CustomKeyValueStore getInstance() {
        return InstanceHolder.getInstance();
    }

    private final List<CustomKeyValue> keyValues = new ArrayList<>();

    private CustomKeyValueStore() {

    }

    /**
     * An existing key has its value replaced in place and keeps its position. A new key arriving
     * when 64 entries are held first drops the oldest inserted entry, so a 65th distinct key
     * removes the first one and the size stays 64.
     */
    public synchronized void setKeyValue(String key, String value) {
        for (int i = 0; i < keyValues.size(); i++) {
            CustomKeyValue customKeyValue = keyValues.get(i);
            if (TextUtils.equals(customKeyValue.getKey(), key)) {
                customKeyValue.setValue(value);
                return;
            }
        }
        if (keyValues.size() >= LIMIT) {
            keyValues.remove(0);
        }
        keyValues.add(new CustomKeyValue(key, value));
    }

    @Override
    public synchronized List<CustomKeyValue> getCachedCustomKeyValues() {
        // Copies only the list; the entries are shared, so a later setValue on an existing key is
        // visible through a copy taken earlier.
        List<CustomKeyValue> copy = new ArrayList<>(keyValues);
        return copy;
    }
}
