// Stands for the memory monitor's LeakTraceNode: one reference on the path from a GC root to a leaking object.
package com.aliyun.emas.apm.mem.monitor;

import org.json.JSONException;
import org.json.JSONObject;

import shark.LeakTraceObject;

public class LeakTraceNode {
    final String owningClassName;
    final String referenceType;
    final LeakTraceObject.LeakingStatus leakingStatus;
    final String leakingStatusReason;
    final Integer retainedHeapByteSize;
    final Integer retainedObjectCount;

    public LeakTraceNode(String owningClassName, String referenceType, LeakTraceObject.LeakingStatus leakingStatus,
                         String leakingStatusReason, Integer retainedHeapByteSize, Integer retainedObjectCount) {
        this.owningClassName = owningClassName;
        this.referenceType = referenceType;
        this.leakingStatus = leakingStatus;
        this.leakingStatusReason = leakingStatusReason;
        this.retainedHeapByteSize = retainedHeapByteSize;
        this.retainedObjectCount = retainedObjectCount;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("className", owningClassName).put("referenceType", referenceType)
                .put("leakingStatus", String.valueOf(leakingStatus)).put("leakingStatusReason", leakingStatusReason)
                .putOpt("retainedHeapByteSize", retainedHeapByteSize).putOpt("retainedObjectCount", retainedObjectCount);
    }
}
