/*
 * Adapts the Taku banner manager to IBannerAd. load passes the request to TakuBannerAdManager and
 * wraps the caller's UnifiedBannerCallback in a TakuBannerAdCallback, so each Taku event becomes
 * the matching unified event. remove goes straight to the manager. One shared instance comes from
 * getInstance, and it keeps no state beyond the manager reference.
 */
package cn.veldelor.lib_ad.unified

import android.content.Context
import android.view.ViewGroup
import cn.veldelor.lib_ad.taku.TakuBannerAdCallback
import cn.veldelor.lib_ad.taku.TakuBannerAdManager
import com.anythink.core.api.ATAdInfo

/**
 * 横幅广告 Taku 实现：内部委托给 TakuBannerAdManager
 */
class TakuBannerAdImpl private constructor() : IBannerAd {

    private val manager = TakuBannerAdManager.getInstance()

    override fun load(
        context: Context,
        placementId: String,
        container: ViewGroup?,
        widthDp: Int,
        heightDp: Int,
        placementTag: String?,
        callback: UnifiedBannerCallback
    ) {
        // widthDp and heightDp go to the manager's width and height unchanged, and placementTag is
        // passed on as its scenario.
        manager.loadBannerAd(
            context = context,
            placementId = placementId,
            container = container,
            width = widthDp,
            height = heightDp,
            scenario = placementTag,
            callback = object : TakuBannerAdCallback {
                override fun onAdLoaded() {
                    callback.onAdLoaded()
                }

                // Only the failure itself reaches the unified callback here; the code and message
                // are forwarded only for auto-refresh failures.
                override fun onError(code: String, message: String) {
                    callback.onError()
                }

                override fun onAdShow(adInfo: ATAdInfo) {
                    // 转换结果不传给横幅回调
                    adInfo.toUnifiedAdInfo()
                    callback.onAdShow()
                }

                // Auto refresh is the only banner event that hands a UnifiedAdInfo to the
                // callback; show, click and close report just the event.
                override fun onAdAutoRefresh(adInfo: ATAdInfo) {
                    adInfo.toUnifiedAdInfo()
                    callback.onAdAutoRefresh(adInfo.toUnifiedAdInfo())
                }

                override fun onAutoRefreshFail(code: String, message: String) {
                    callback.onAutoRefreshFail(code, message)
                }

                override fun onAdClick(adInfo: ATAdInfo) {
                    adInfo.toUnifiedAdInfo()
                    callback.onAdClick()
                }

                override fun onAdClose(adInfo: ATAdInfo) {
                    adInfo.toUnifiedAdInfo()
                    callback.onAdClose()
                }
            }
        )
    }

    override fun remove(placementId: String, container: ViewGroup?) {
        manager.removeBannerAd(placementId, container)
    }

    companion object {
        @Volatile
        private var impl: TakuBannerAdImpl? = null
        fun getInstance(): TakuBannerAdImpl {
            return impl ?: synchronized(this) {
                impl ?: TakuBannerAdImpl().also { impl = it }
            }
        }
    }
}
