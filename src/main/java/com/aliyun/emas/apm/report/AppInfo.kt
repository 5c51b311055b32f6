package com.aliyun.emas.apm.report

import org.json.JSONException
import org.json.JSONObject

data class AppInfo(
    val name: String,
    val version: String,
    val build: Int,
    val channel: String?
) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        return JSONObject().also {
            it.put("name", name)
            it.put("version", version)
            it.put("build", build)
            if (channel != null) it.put("channel", channel)
        }
    }

    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): AppInfo {
            val name = json.getString("name")
            val version = json.getString("version")
            val build = json.getInt("build")
            // optString returns an empty string, not null, when "channel" is absent, so an absent
            // channel is decoded as null to match toJson omitting a null one.
            val channel = if (json.isNull("channel")) null else json.getString("channel")
            return AppInfo(
                name = name,
                version = version,
                build = build,
                channel = channel
            )
        }

    }

}
