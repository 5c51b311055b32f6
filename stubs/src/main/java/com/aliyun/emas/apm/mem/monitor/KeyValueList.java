// Part of the memory monitor stand-ins: an ordered key/value list written as [{"key":..,"value":..}].
package com.aliyun.emas.apm.mem.monitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeyValueList {
    private final Map<String, String> values = new LinkedHashMap<>();

    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    public synchronized void clear() {
        values.clear();
    }

    public synchronized JSONArray toJson() {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, String> e : values.entrySet()) {
                array.put(new JSONObject().put("key", e.getKey()).put("value", e.getValue()));
            }
        } catch (JSONException ignored) {
        }
        return array;
    }
}
