// Stands for the memory monitor's LeakRecord: one leak (or large object) with its reference path.
package com.aliyun.emas.apm.mem.monitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LeakRecord {
    public final List<LeakTraceNode> nodes = new ArrayList<>();
    final String gcRoot;
    final String reason;
    final String leakingReason;
    final String className;

    public LeakRecord(String gcRoot, String reason, String leakingReason, String className) {
        this.gcRoot = gcRoot;
        this.reason = reason;
        this.leakingReason = leakingReason;
        this.className = className;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray path = new JSONArray();
        for (LeakTraceNode node : nodes) path.put(node.toJson());
        return new JSONObject().put("gcRoot", gcRoot).put("reason", reason).put("leakingReason", leakingReason)
                .put("className", className).put("nodes", path);
    }
}
