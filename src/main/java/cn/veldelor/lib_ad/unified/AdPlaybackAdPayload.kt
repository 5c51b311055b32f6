package cn.veldelor.lib_ad.unified

/**
 * 广告播放的广告维度字段。
 */
data class AdPlaybackAdPayload(
    val adPlatform: String?,
    val placementId: String,
    val networkName: String?,
    val adSourceId: String?,
    val showId: String?,
    val publisherRevenue: Double?,
    val requestId: String?,
    val encEcpmInfo: String?,
    val secretId: Int?,
    val transId: String? = null,
    /** 完整广告对象 JSON（含 TopOn 字段） */
    val adInfoJson: String
)
