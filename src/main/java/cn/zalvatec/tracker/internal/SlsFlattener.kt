/*
 * Turns one event into a flat map of string keys to string values. Identity fields stay as
 * separate keys. params and common are each serialized into one JSON string by converting nested
 * maps, collections and arrays into org.json objects recursively.
 */
package cn.zalvatec.tracker.internal

import cn.zalvatec.tracker.TrackerDebugSink
import org.json.JSONArray
import org.json.JSONObject

/**
 * 事件对象 → String→String。父 JSON 字段 params/common 整体序列化为一条字符串。
 */
internal object SlsFlattener {
    private fun toJsonString(map: Map<String, Any?>?): String {
        // Null and empty maps both give {}, so the params and common keys always hold valid JSON
        // text.
        if (map.isNullOrEmpty()) return "{}"
        val obj = JSONObject()
        for ((k, v) in map) {
            obj.put(k, toJsonValue(v))
        }
        return obj.toString()
    }

    private fun toJsonValue(value: Any?): Any {
        // Numbers, booleans and strings are kept as they are, nested map keys go through toString,
        // and any other type becomes its toString text. For example, listOf("a", 1) becomes
        // ["a",1]. Primitive arrays such as IntArray are not Array<*>, so they take the else
        // branch.
        return when (value) {
            null -> JSONObject.NULL
            is Number, is Boolean, is String -> value
            is Map<*, *> -> {
                val o = JSONObject()
                for ((k, v) in value) {
                    o.put(k.toString(), toJsonValue(v))
                }
                o
            }
            is Collection<*> -> {
                val a = JSONArray()
                for (item in value) {
                    a.put(toJsonValue(item))
                }
                a
            }
            is Array<*> -> {
                val a = JSONArray()
                for (item in value) {
                    a.put(toJsonValue(item))
                }
                a
            }
            else -> value.toString()
        }
    }

    fun flatten(
        eventType: String,
        pid: String?,
        eid: String?,
        uid: String?,
        did: String,
        sid: String,
        timestampMs: Long,
        params: Map<String, Any?>?,
        common: Map<String, Any?>,
        sysCategory: String? = null,
        sysAction: String? = null,
        sysStatus: String? = null,
    ): Map<String, String> {
        val m = mutableMapOf<String, String>()
        m["eventType"] = eventType
        // pid, eid and uid are left out when null or blank, while did, sid, timestamp, params and
        // common are always set.
        pid?.takeIf { it.isNotBlank() }?.let { m["pid"] = it }
        eid?.takeIf { it.isNotBlank() }?.let { m["eid"] = it }
        uid?.takeIf { it.isNotBlank() }?.let { m["uid"] = it }
        m["did"] = did
        m["sid"] = sid
        m["timestamp"] = timestampMs.toString()
        m["params"] = toJsonString(params)
        m["common"] = toJsonString(common)
        // The sys_ keys are added only when eventType is exactly SYS. Each one is skipped only
        // when it is null, not when it is blank.
        if (eventType == "SYS") {
            sysCategory?.let { m["sys_category"] = it }
            sysAction?.let { m["sys_action"] = it }
            sysStatus?.let { m["sys_status"] = it }
        }
        return m
    }

    /** 调试输出:把扁平化结果交给 TrackerDebugSink。 */
    fun debugLog(tag: String, flat: Map<String, String>) {
        flat.entries.joinToString(prefix = "{", postfix = "}") { (k, v) -> "$k=$v" }
        TrackerDebugSink.emit(flat)
    }
}
