/*
 * Carries a page's load timing as a "pageLoad" event whose attributes hold the page name.
 */
package com.aliyun.emas.apm.performance;

import android.text.TextUtils;

import com.aliyun.emas.apm.session.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLoadEvent extends Event {
    public PageLoadEvent() {
        super("pageLoad");
    }

    private String pageName;


    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public JSONObject getAttributes() throws JSONException {
        JSONObject attributes = new JSONObject();
        // A null or empty page name is left out, so attributes can be an empty object. Metrics are
        // always null.
        if(!TextUtils.isEmpty(pageName)){
            attributes.put("pageName",pageName);
        }
        return attributes;
    }

    @Override
    public JSONObject getMetrics() {
        return null;
    }
}
