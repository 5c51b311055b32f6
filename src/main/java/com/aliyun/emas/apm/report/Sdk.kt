/*
 * Names an SDK by name and version and converts it to and from JSON; fromJson reads back exactly
 * what toJson writes.
 */
package com.aliyun.emas.apm.report

import org.json.JSONException
import org.json.JSONObject

data class Sdk(val version: String, val name: String) {



    override fun toString(): String {
        return "Sdk(version=$version, name=$name)"
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val data = JSONObject()
        data.put("name", name)
        data.put("version", version)
        return data
    }

    companion object {

        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): Sdk {
            // getString throws JSONException when either key is missing, so no partial Sdk is
            // built.
            val name = json.getString("name")
            val version = json.getString("version")
            return Sdk(version, name)
        }
    }
}
