/*
 * Defines the banner contract: load fills a container at a given pixel size and reports through
 * UnifiedBannerCallback, and remove drops a placement's banner.
 */
package cn.veldelor.lib_ad.unified

import android.content.Context
import android.view.ViewGroup

/**
 * 统一 Banner 接口。
 */
interface IBannerAd {

    fun load(
        context: Context,
        placementId: String,
        adContainerGroup: ViewGroup?,
        widthInPixels: Int,
        heightInPixels: Int,
        scenarioId: String? = null,
        listener: UnifiedBannerCallback
    )

    /** 移除指定 placementId 的 Banner，并清空 container 中的视图。 */
    fun remove(placementId: String, adContainerGroup: ViewGroup? = null)

}
