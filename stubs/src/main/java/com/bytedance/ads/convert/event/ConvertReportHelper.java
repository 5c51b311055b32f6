// Stand-in for Ocean Engine's conversion SDK (com.bytedance.ads.convert): events are only recorded in the log.
package com.bytedance.ads.convert.event;

import android.util.Log;

import org.json.JSONObject;

public final class ConvertReportHelper {
    private ConvertReportHelper() {}

    public static void onEventV3(String event, JSONObject params) {
        Log.i("ConvertReport", event + " " + params);
    }
}
