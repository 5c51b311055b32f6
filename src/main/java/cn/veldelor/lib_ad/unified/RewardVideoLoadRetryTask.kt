/*
 * Runnable that retries a reward-video load with the captured arguments and the attempt number
 * raised by one.
 */
package cn.veldelor.lib_ad.unified

import android.content.Context
import cn.veldelor.lib_ad.PangleAdManager

/**
 * 激励视频重试任务：以递增后的重试次数再次加载。
 */
class RewardVideoLoadRetryTask(
    private val context: Context,
    private val impl: GroMoreRewardVideoAdImpl,
    private val placementId: String,
    private val userId: String?,
    private val extraData: String?,
    private val autoShow: Boolean,
    private val callback: UnifiedAdCallback,
    private val retryCount: Int
) : Runnable {
    override fun run() {
        // Unlike the banner retry, which keeps a captured manager, this task fetches the
        // PangleAdManager again from the context on each run.
        impl.loadInternal(context, PangleAdManager.getInstance(context), placementId, userId, extraData, autoShow, callback, retryCount + 1)
    }
}
