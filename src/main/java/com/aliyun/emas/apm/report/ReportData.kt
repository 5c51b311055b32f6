/*
 * Holds one event for reporting: its id, times, JSON payload, SDK, app, device and user context,
 * and delivery hints such as a file, path and whether a response is needed. The success, response
 * and errorMsg fields sit outside the constructor, so equals, hashCode and copy ignore them and a
 * copy starts unsent.
 */
package com.aliyun.emas.apm.report

import java.io.File

import org.json.JSONObject

data class ReportData(
        val eventId: String,
        val eventTime: Long,
        val launchTime: Long? = null,

        val payload: JSONObject,
        val sdk: Sdk,
        val appInfo: AppInfo? = null,
        val sampleRate: Float,
        var sessionId: String?,

        var file: File? = null,
        val deviceInfo: DeviceInfo? = null,
        var path: String? = null,
        val needResponse: Boolean = false,
        val user: JSONObject? = null
) {
    /**
     * Set from the outcome of a report call, which returns this object updated.
     */
    var success: Boolean = false
    var response: String? = null
    var errorMsg: String? = null


    override fun toString(): String {
        return "ReportData(eventId=$eventId, eventTime=$eventTime, launchTime=$launchTime, payload=$payload, sdk=$sdk, appInfo=$appInfo, sampleRate=$sampleRate, sessionId=$sessionId, file=$file, deviceInfo=$deviceInfo, path=$path, needResponse=$needResponse, user=$user)"
    }


}
