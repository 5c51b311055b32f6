package cn.veldelor.lib_ad.unified

import com.anythink.core.api.ATAdInfo

/**
 * Taku 信息转换到统一信息
 */
fun ATAdInfo.toUnifiedAdInfo(): UnifiedAdInfo = UnifiedAdInfo(
    networkName = networkName,
    adSourceId = adsourceId,
    showId = showId,
    publisherRevenue = publisherRevenue.toDouble(),
    requestId = requestId,
    showCustomExt = showCustomExt,
    rmbEncEcpmInfo = rmbEncEcpmInfo,
    secretId = secretId,
    raw = this
)
