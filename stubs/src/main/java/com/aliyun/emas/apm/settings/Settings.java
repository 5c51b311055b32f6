// Stands for the APM SDK's Settings: the settings JSON, one object per event id.
package com.aliyun.emas.apm.settings;

import org.json.JSONObject;

public final class Settings {
    private final JSONObject json;

    public Settings(JSONObject json) {
        this.json = json;
    }

    /** The settings of one event id; an empty object when there are none. */
    public JSONObject ruleJson(String eventId) {
        JSONObject rule = json.optJSONObject(eventId);
        return rule != null ? rule : new JSONObject();
    }
}
