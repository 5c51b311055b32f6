/*
 * Forwards one event from a DirectLoadListener to a UnifiedAdCallback, with mode selecting the
 * event and each call building ad info from the listener.
 */
package cn.veldelor.lib_ad.unified

/**
 * 将直接加载监听器的广告事件按 mode 转发到统一回调。
 */
class RewardListenerAction(
    private val callback: UnifiedAdCallback,
    private val listener: DirectLoadListener,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            // Modes 0 and 1 both report a close, and the else branch reports a reward for every
            // mode above 5.
            0, 1 -> callback.onAdClose(listener.buildAdInfo())
            2 -> callback.onAdClick(listener.buildAdInfo())
            3 -> callback.onVideoComplete(listener.buildAdInfo())
            4 -> callback.onAdShow(listener.buildAdInfo())
            5 -> callback.onVideoError("-1", "视频播放错误", listener.buildAdInfo())
            else -> callback.onReward(listener.buildAdInfo())
        }
    }
}
