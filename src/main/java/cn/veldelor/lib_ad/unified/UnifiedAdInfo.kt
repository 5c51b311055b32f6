package cn.veldelor.lib_ad.unified

/**
 * 统一广告信息：封装 ATAdInfo 的公用字段 + 原始 adInfo
 */
data class UnifiedAdInfo(
    val networkName: String? = null,
    val adSourceId: String? = null,
    val showId: String? = null,
    val publisherRevenue: Double = 0.0,
    val requestId: String? = null,
    val showCustomExt: String? = null,
    val rmbEncEcpmInfo: String? = null,
    val secretId: Int? = null,
    val transId: String? = null,
    // 原始广告信息对象
    val raw: Any? = null,
)
