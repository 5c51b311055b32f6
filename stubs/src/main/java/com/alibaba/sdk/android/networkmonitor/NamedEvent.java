// Stands for the network monitor's NamedEvent: a named moment of a request; subclasses add fields.
package com.alibaba.sdk.android.networkmonitor;

import org.json.JSONException;
import org.json.JSONObject;

public class NamedEvent {
    final JSONObject json = new JSONObject();

    public NamedEvent(String name, long timestamp) {
        put("name", name);
        put("time", timestamp);
    }

    void put(String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException ignored) {
        }
    }

    public JSONObject toJson() {
        return json;
    }
}
