/*
 * Receives banner events forwarded by TakuBannerAdManager. onError is the only method without a
 * default body, so every implementer must provide it.
 */
package cn.veldelor.lib_ad.taku

import com.anythink.core.api.ATAdInfo

/**
 * Taku Banner广告回调接口
 */
interface TakuBannerAdCallback {
    fun onAdClick(adInfo: ATAdInfo) {}
    fun onAdAutoRefresh(adInfo: ATAdInfo) {}
    fun onAdClose(adInfo: ATAdInfo) {}
    fun onAutoRefreshFail(code: String, message: String) {}
    fun onError(code: String, message: String)
    fun onAdShow(adInfo: ATAdInfo) {}
    fun onAdLoaded() {}
}
