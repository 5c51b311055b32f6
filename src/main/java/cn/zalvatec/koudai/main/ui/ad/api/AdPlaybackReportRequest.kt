package cn.zalvatec.koudai.main.ui.ad.api

import com.google.gson.annotations.SerializedName

/**
 * 插播广告状态上报请求体。
 */
data class AdPlaybackReportRequest(
    /** 插播会话 ID。 */
    @SerializedName("playSessionId")
    val playSessionId: String,
    /** 广告位 ID。 */
    @SerializedName("slotId")
    val slotId: String,
    /** 用户 ID（可不填）。 */
    @SerializedName("userId")
    val userId: Long? = null,
    /** 设备 ID（可选）。 */
    @SerializedName("deviceId")
    val deviceId: String? = null,
    /** 事件类型。 */
    @SerializedName("eventType")
    val eventType: String,
    /** 附加信息（可选）。 */
    @SerializedName("extra")
    val extra: String? = null,
    /** 客户端时间戳（毫秒）。 */
    @SerializedName("clientTimestamp")
    val clientTimestamp: Long = System.currentTimeMillis(),

    // ======= 以下字段为广告详情 =========
    @SerializedName("adPlatform")
    val adPlatform: String? = null,
    @SerializedName("networkName")
    val networkName: String? = null,
    @SerializedName("adSourceId")
    val adSourceId: String? = null,
    @SerializedName("showId")
    val showId: String? = null,
    @SerializedName("publisherRevenue")
    val publisherRevenue: Double? = 0.0,
    @SerializedName("adInfo")
    val adInfo: String? = null,

    @SerializedName("requestId")
    val requestId: String? = null,
    @SerializedName("encEcpmInfo")
    val encEcpmInfo: String? = null,
    @SerializedName("secretId")
    val secretId: Int? = null,
    @SerializedName("isCache")
    val isCache: Int? = null,
    @SerializedName("transId")
    val transId: String? = null,
)
