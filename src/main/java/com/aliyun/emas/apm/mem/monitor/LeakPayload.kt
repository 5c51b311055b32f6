// Stands for the memory monitor's LeakPayload: the leaks (or large objects) one heap analysis found.
package com.aliyun.emas.apm.mem.monitor

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Collects the leak records of one analysis; leaks starts empty and is filled by the caller before
 * serializing.
 */
class LeakPayload(val type: String, val time: Long, val eventType: String) {
    val leaks: MutableList<LeakRecord> = mutableListOf()

    /** The report file's extension, which becomes the event id when it is sent. */
    val fileSuffix: String get() = eventType

    companion object {
        /**
         * Writes type, time and leaks in list order, each leak through its own toJson; eventType
         * is left out, and any JSONException makes the result null.
         */
        fun toJson(payload: LeakPayload): JSONObject? = try {
            JSONObject().put("type", payload.type).put("time", payload.time)
                .put("leaks", JSONArray().also { a -> payload.leaks.forEach { a.put(it.toJson()) } })
        } catch (e: JSONException) {
            null
        }
    }
}
