/*
 * Holds one ad request status report, which AdRequestStatusRepository sends as a request body with
 * every JSON key pinned by SerializedName.
 */
package cn.zalvatec.koudai.main.ui.ad.api

import com.google.gson.annotations.SerializedName

/**
 * Renaming a property leaves its JSON key unchanged. recordTime, page, functionName,
 * triggerReason, adStatus and codeId have no default and must be given; the rest may stay null.
 */
data class AdRequestStatusReportRequest(
    @SerializedName("recordTime")
    val recordTime: Long,
    @SerializedName("appVersion")
    val appVersion: String? = null,
    @SerializedName("deviceId")
    val deviceId: String? = null,

    @SerializedName("page")
    val page: String,
    @SerializedName("functionName")
    val functionName: String,
    @SerializedName("triggerReason")
    val triggerReason: String,
    @SerializedName("adStatus")
    val adStatus: String,
    @SerializedName("codeId")
    val codeId: String,

    @SerializedName("requestId")
    val requestId: String? = null,
    @SerializedName("durationMs")
    val durationMs: Long? = null,
    @SerializedName("errorCode")
    val errorCode: String? = null,
    @SerializedName("errorMessage")
    val errorMessage: String? = null,
    @SerializedName("extra")
    val extra: Map<String, Any?>? = null
)
