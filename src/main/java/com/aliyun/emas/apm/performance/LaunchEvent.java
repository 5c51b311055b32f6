/*
 * Session event named launch that carries only attributes, since getMetrics returns null. Setters
 * fill the launch type, sub-type, page name and custom-end flag, and getAttributes writes them
 * into a new JSON object on each call.
 */
package com.aliyun.emas.apm.performance;

import android.text.TextUtils;

import com.aliyun.emas.apm.session.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchEvent extends Event {


    public LaunchEvent() {
        super("launch");
    }

    /**
     * Defaults to 1, and 1 is the only value for which subLaunchType is written to the attributes.
     */
    private int launchType = 1;

    public int getLaunchType() {
        return launchType;
    }

    @Override
    public JSONObject getMetrics() {
        return null;
    }

    public void setLaunchType(int launchType) {
        this.launchType = launchType;
    }

    @Override
    public JSONObject getAttributes() throws JSONException {
        JSONObject attributes = new JSONObject();
        // The page name is omitted when it is null or empty.
        if (!TextUtils.isEmpty(pageName)) {
            attributes.put("pageName", pageName);
        }
        // launchType is always written; subLaunchType, defaulting to 0, is added only when
        // launchType is 1.
        attributes.put("launchType", launchType);
        if (launchType == 1) {
            attributes.put("subLaunchType", subLaunchType);
        }
        // Written only when true, so a missing key means the launch end was not set by the app.
        if (customLaunchEnd) {
            attributes.put("customLaunchEnd", true);
        }
        return attributes;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    private String pageName;

    public void setSubLaunchType(int subLaunchType) {
        this.subLaunchType = subLaunchType;
    }

    private int subLaunchType = 0;

    public void setCustomLaunchEnd(boolean customLaunchEnd) {
        this.customLaunchEnd = customLaunchEnd;
    }

    private boolean customLaunchEnd = false;


}
