/*
 * Replays one reward-video event for a cached ad onto a UnifiedAdCallback, with mode choosing the
 * event; each branch builds fresh ad info from the cached entry through the impl.
 */
package cn.veldelor.lib_ad.unified

/**
 * 将缓存的激励视频广告事件按 mode 转发到统一回调。
 */
internal class RewardCallbackAction(
    private val callback: UnifiedAdCallback,
    private val impl: GroMoreRewardVideoAdImpl,
    private val cachedAd: GroMoreRewardVideoAdImpl.CachedAd,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                callback.onAdClose(impl.buildUnifiedInfo(cachedAd))
                // The release comes after onAdClose so the callback still receives info built from
                // the loaded ad, and only the close event frees it.
                impl.releaseLoadedAd(cachedAd.key)
            }
            1 -> callback.onAdClick(impl.buildUnifiedInfo(cachedAd))
            2 -> callback.onVideoComplete(impl.buildUnifiedInfo(cachedAd))
            // A playback error carries a fixed code -1 and a fixed message, not the ad SDK's own
            // values.
            3 -> callback.onVideoError("-1", "视频播放错误", impl.buildUnifiedInfo(cachedAd))
            4 -> callback.onAdShow(impl.buildUnifiedInfo(cachedAd))
            else -> callback.onReward(impl.buildUnifiedInfo(cachedAd))
        }
    }
}
