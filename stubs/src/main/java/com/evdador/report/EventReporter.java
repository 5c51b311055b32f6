// Stand-in for the ad SDK's event reporter (com.evdador.report; no public artifact): events are only recorded in the log.
package com.evdador.report;

import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

public final class EventReporter {
    private EventReporter() {}

    public static void report(String event, JSONObject extra, Map<String, Object> attached) {
        Log.i("AdEvent", event + " " + extra);
    }
}
