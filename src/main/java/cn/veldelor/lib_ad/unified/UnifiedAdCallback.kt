/*
 * Lets callers override only the events they need. onError is the one abstract method, and every
 * other event defaults to a no-op.
 */
package cn.veldelor.lib_ad.unified

/**
 * 广告统一回调
 */
interface UnifiedAdCallback {
    fun onAdLoaded() {}

    fun onError(code: String, message: String)

    fun onAdShow(adInfo: UnifiedAdInfo) {}

    fun onAdClick(adInfo: UnifiedAdInfo) {}

    fun onAdClose(adInfo: UnifiedAdInfo) {}

    /** 激励发放回调 */
    fun onReward(adInfo: UnifiedAdInfo) {}

    /** 激励视频播放完成回调 */
    fun onVideoComplete(adInfo: UnifiedAdInfo) {}

    /** 激励视频播放错误回调 */
    fun onVideoError(code: String, message: String, adInfo: UnifiedAdInfo) {}

    /**
     * These three aliases forward to the main methods; the one-argument onVideoError supplies code
     * "-1".
     */
    fun onRewardVerify(adInfo: UnifiedAdInfo) = onReward(adInfo)
    fun onAdVideoBarClick(adInfo: UnifiedAdInfo) = onAdClick(adInfo)
    fun onVideoError(adInfo: UnifiedAdInfo) = onVideoError("-1", "视频播放错误", adInfo)
}
