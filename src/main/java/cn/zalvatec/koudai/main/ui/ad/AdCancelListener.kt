/*
 * Handles the user cancelling the ad-loading dialog: it reports a CANCELLED status for the
 * request, ends the RewardAdManager session, then delivers a failed, cancelled RewardResult to
 * resultListener.
 */
package cn.zalvatec.koudai.main.ui.ad

import android.app.Activity
import android.content.DialogInterface

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.ad.api.AdRequestStatusTracker

/**
 * 广告取消监听器
 */
class AdCancelListener(
    private val activity: Activity,
    private val scene: RewardAdManager.AdScene,
    private val adKey: String,
    private val adCodeId: String,
    private val requestId: String,
    private val startTime: Long
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        LogCatUtils.d("RewardAdManager", "用户取消广告加载")
        RewardAdManager.reportAdRequestStatus(activity, scene, adKey, adCodeId, requestId, AdRequestStatusTracker.AdStatus.CANCELLED, startTime)
        RewardAdManager.endAdSession()
        // The timeout tasks send the same success and cancelled flags, so only errorMsg tells a
        // user cancel apart from a timeout.
        RewardAdManager.resultListener.onResult(
            RewardAdManager.RewardResult(
                success = false,
                scene = scene,
                errorMsg = "用户取消",
                adKey = adKey,
                cancelled = true,
                requestId = requestId
            )
        )
    }
}
