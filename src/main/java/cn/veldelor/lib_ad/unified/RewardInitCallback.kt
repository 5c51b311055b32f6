/*
 * Receives the SDK initialization result for one reward-video request: on success it starts the
 * first load attempt, and on failure it logs and reports an error to the caller.
 */
package cn.veldelor.lib_ad.unified

import android.content.Context
import cn.veldelor.lib_ad.PangleAdManager
import cn.veldelor.lib_base.utils.LogCatUtils

/**
 * GroMore 初始化结果回调：成功时开始加载激励视频，失败时回调错误。
 */
class RewardInitCallback(
    private val callback: UnifiedAdCallback,
    private val rewardAdImpl: GroMoreRewardVideoAdImpl,
    private val context: Context?,
    private val pangleManager: PangleAdManager,
    private val placementId: String,
    private val userId: String?,
    private val extraData: String?,
    private val autoShow: Boolean
) : (Boolean) -> Unit {
    override fun invoke(initialized: Boolean) {
        if (initialized) {
            // context must be non-null here, or a NullPointerException is thrown before loading;
            // the retry count starts at 0.
            rewardAdImpl.loadInternal(context!!, pangleManager, placementId, userId, extraData, autoShow, callback, 0)
        } else {
            LogCatUtils.e("GroMoreRewardVideoAd", "GroMore/CSJ SDK 未初始化")
            // A failure reports code -1 with a fixed message and no ad info.
            callback.onError("-1", "GroMore SDK 未初始化")
        }
    }
}
