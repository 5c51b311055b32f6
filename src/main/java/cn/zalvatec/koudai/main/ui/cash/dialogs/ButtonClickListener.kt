/*
 * Reports the video-button click of an ExchangeRestrictionDialog with its result status and coin
 * amount, launches a rewarded ad for the review-button slot, runs the dialog config's optional
 * callback and then dismisses the dialog.
 */
package cn.zalvatec.koudai.main.ui.cash.dialogs

import android.view.View
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.tracker.Tracker

/**
 * 按钮点击监听器
 */
class ButtonClickListener(
    private val dialog: ExchangeRestrictionDialog,
    private val config: ExchangeRestrictionDialog.Config
) : View.OnClickListener {

    override fun onClick(v: View) {
        // 上报点击后打开复审按钮广告位的激励广告
        val activity = dialog.dialog?.context ?: return
        Tracker.trackClick("withdraw", "exchange_popup_video_btn",
            mapOf("result" to dialog.resultStatus, "coin_amount" to dialog.goldCoinAmount))
        RewardAdManager.launch(
            activity,
            AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey,
            RewardAdManager.AdScene.OTHER,
            -1
        )
        // 调用自定义回调
        dialog.config?.onButtonClick?.invoke()
        dialog.dismiss()
    }
}
