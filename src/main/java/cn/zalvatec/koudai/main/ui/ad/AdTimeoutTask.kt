/*
 * Handles a first-attempt reward ad load that did not finish in time. It records a no_fill fill
 * event and a TIMEOUT status, ends the session, shows a toast, and delivers a failed result
 * flagged cancelled.
 */
package cn.zalvatec.koudai.main.ui.ad

import android.app.Activity
import android.os.SystemClock

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.main.ui.ad.api.AdRequestStatusTracker
import cn.zalvatec.koudai.main.utils.track.AdTracker

/**
 * 广告加载超时任务
 */
class AdTimeoutTask(
    private val adSource: String?,
    private val adCodeId: String,
    private val scene: RewardAdManager.AdScene,
    private val requestId: String,
    private val startTime: Long,
    private val activity: Activity,
    private val adKey: String
) : Runnable {
    override fun run() {
        LogCatUtils.d("RewardAdManager", "广告加载超时")

        // 上报超时事件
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

        // No retry count is sent here, which separates first-attempt timeouts from retry timeouts
        // in the status report.
        RewardAdManager.reportAdRequestStatus(
            activity, scene, adKey, adCodeId, requestId, AdRequestStatusTracker.AdStatus.TIMEOUT,
            startTime, errorMsg = "广告加载超时"
        )

        RewardAdManager.endAdSession()

        ToastUtils.showShort("广告加载超时")
        // Listeners also receive cancelled = true for a timeout, so errorMsg is the only field
        // that distinguishes it from a user cancel.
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
