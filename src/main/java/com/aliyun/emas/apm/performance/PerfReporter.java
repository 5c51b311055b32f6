/*
 * Builds a "pageFrames" event for one page. The attributes always carry the device refresh rate
 * rounded to two decimals, and add the page name and scene only when they are non-empty. The
 * metrics copy five counters from the FpsResult, or are null when no result has been set.
 */
package com.aliyun.emas.apm.performance;

import android.text.TextUtils;

import com.aliyun.emas.apm.session.Event;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfReporter extends Event {

    private String pageName;
    private String scene;
    private double refreshRateHz;
    private FpsResult fpsResult;

    public PerfReporter() {
        super("pageFrames");
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    @Override
    public JSONObject getAttributes() throws JSONException {
        JSONObject obj = new JSONObject();
        if(!TextUtils.isEmpty(pageName)){
            obj.put("pageName",pageName);
        }
        if(!TextUtils.isEmpty(scene)){
            obj.put("scene",scene);
        }
        // Without a setRefreshRate call this is the field default of 0.0.
        obj.put("deviceRefreshRateHz",refreshRateHz);
        return obj;
    }

    @Override
    public JSONObject getMetrics() throws JSONException {
        // A missing result yields null metrics instead of an empty object.
        if (this.fpsResult == null) {
            return null;
        }
        JSONObject metrics = new JSONObject();
        metrics.put("fps", this.fpsResult.fps);
        metrics.put("totalFrameCount", this.fpsResult.totalFrameCount);
        metrics.put("slowFrameCount", this.fpsResult.slowFrameCount);
        metrics.put("skipFrameCount", this.fpsResult.skipFrameCount);
        metrics.put("frozenFrameCount", this.fpsResult.frozenFrameCount);
        return metrics;
    }

    public void setRefreshRate(float refreshRateHz) {
        // The float is widened to double before rounding. For example, 59.9376 becomes 59.94.
        this.refreshRateHz = round2(refreshRateHz); 
    }

    public void setFpsResult(FpsResult result) {
        this.fpsResult = result;
    }

    private static double round2(double x) {
        // Scales by 100, rounds to a long and scales back, so 59.9376 gives 5993.76, then 5994,
        // then 59.94.
        return Math.round(x * 100) / 100.0d;
    }
}
