/*
 * Fires when a retried ad load has not finished within its timeout. It records a no_fill fill
 * event and a TIMEOUT status, ends the ad session, shows a toast, and sends a failed result marked
 * cancelled to resultListener. Unlike AdTimeoutTask, its status report also carries the attempt
 * number.
 */
package cn.zalvatec.koudai.main.ui.ad

import android.app.Activity
import android.os.SystemClock

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.main.ui.ad.api.AdRequestStatusTracker
import cn.zalvatec.koudai.main.utils.track.AdTracker

/**
 * 广告加载重试超时任务
 */
class AdTimeoutRetryTask(
    private val adSource: String?,
    private val adCodeId: String,
    private val scene: RewardAdManager.AdScene,
    private val requestId: String,
    private val startTime: Long,
    private val activity: Activity,
    private val adKey: String,
    private val retryCount: Int
) : Runnable {
    override fun run() {
        LogCatUtils.d("RewardAdManager", "广告加载超时(重试)")

        // durationMs counts from the retry's own start time, and a null adSource is reported as
        // unknown.
        AdTracker.trackAdFill(
            adSource = adSource ?: "unknown",
            adUnitId = adCodeId,
            adScene = scene.name.lowercase(),
            success = false,
            errorMsg = "广告加载超时",
            requestId = requestId,
            durationMs = SystemClock.elapsedRealtime() - startTime,
            fillStatus = "no_fill"
        )

        // retryCount + 1 matches the count AdLoadRetryTask passed to loadAdInternal, e.g.
        // retryCount 0 reports 1.
        RewardAdManager.reportAdRequestStatus(
            activity, scene, adKey, adCodeId, requestId, AdRequestStatusTracker.AdStatus.TIMEOUT,
            startTime, errorMsg = "广告加载超时", extra = mapOf("retryCount" to retryCount + 1)
        )

        RewardAdManager.endAdSession()

        ToastUtils.showShort("广告加载超时")
        RewardAdManager.resultListener.onResult(
            RewardAdManager.RewardResult(
                success = false,
                scene = scene,
                errorMsg = "广告加载超时",
                adKey = adKey,
                cancelled = true,
                requestId = requestId
            )
        )
    }
}
