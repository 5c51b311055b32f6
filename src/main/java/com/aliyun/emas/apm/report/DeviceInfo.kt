/*
 * Holds device details and converts them to and from JSON for reports. toJson writes each field
 * under its own name, and fromJson reads the same keys back, so a round trip through both gives an
 * equal object.
 */
package com.aliyun.emas.apm.report

import org.json.JSONException
import org.json.JSONObject

data class DeviceInfo(
    val brand: String,
    val model: String,
    val version: String,
    val language: String,
    val resolution: String,
    val arch: Int,
    val cores: Int,
    val ram: Long,
    val diskSpace: Long,
    val simulator: Boolean,
    val state: Int,
    val manufacturer: String,
    val modelClass: String,
    val jailbroken: Boolean
) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        return JSONObject().also {
            it.put("brand", brand)
            it.put("model", model)
            // The fixed os value has no matching field, and fromJson ignores it.
            it.put("os", "Android")
            it.put("version", version)
            it.put("language", language)
            it.put("resolution", resolution)
            it.put("arch", arch)
            it.put("cores", cores)
            it.put("ram", ram)
            it.put("diskSpace", diskSpace)
            it.put("simulator", simulator)
            it.put("state", state)
            it.put("manufacturer", manufacturer)
            it.put("modelClass", modelClass)
            it.put("jailbroken", jailbroken)
        }
    }

    companion object {

        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): DeviceInfo {
            // Every key is read with a get method, so a missing key, or a value org.json cannot
            // coerce, throws JSONException. Numbers stored as strings, such as "4", still convert.
            return DeviceInfo(
                brand = json.getString("brand"),
                model = json.getString("model"),
                version = json.getString("version"),
                language = json.getString("language"),
                resolution = json.getString("resolution"),
                arch = json.getInt("arch"),
                cores = json.getInt("cores"),
                ram = json.getLong("ram"),
                diskSpace = json.getLong("diskSpace"),
                simulator = json.getBoolean("simulator"),
                state = json.getInt("state"),
                manufacturer = json.getString("manufacturer"),
                modelClass = json.getString("modelClass"),
                jailbroken = json.getBoolean("jailbroken"),
            )
        }

    }
}
