/*
 * Runs one retry of a reward ad load. It cancels any pending timeout, arms a new 15 second
 * AdTimeoutRetryTask, and calls loadAdInternal with retryCount + 1.
 */
package cn.zalvatec.koudai.main.ui.ad

import android.app.Activity
import android.os.SystemClock

/**
 * 广告加载重试任务
 */
class AdLoadRetryTask(
    private val activity: Activity,
    private val adCodeId: String,
    private val adPosition: String,
    private val adType: Int,
    private val tag: String,
    private val adKey: String,
    private val scene: RewardAdManager.AdScene,
    private val requestId: String,
    private val retryCount: Int,
    private val adSource: String
) : Runnable {
    override fun run() {
        // Removing the earlier timeout first keeps two timeouts from firing for one request.
        RewardAdManager.pendingRetryTask?.let { RewardAdManager.handler.removeCallbacks(it) }

        // Both the timeout task and the load measure duration from this retry, not from the first
        // attempt.
        val retryStartTime = SystemClock.elapsedRealtime()
        RewardAdManager.pendingRetryTask = AdTimeoutRetryTask(
            adSource, adCodeId, scene, requestId,
            retryStartTime, activity, adKey, retryCount
        )
        // 15 秒内未加载完成则按超时处理
        RewardAdManager.handler.postDelayed(RewardAdManager.pendingRetryTask!!, 15000L)

        RewardAdManager.loadAdInternal(
            activity, adCodeId, adPosition, adType, tag, adKey,
            scene, requestId, retryCount + 1, adSource, retryStartTime
        )
    }
}
