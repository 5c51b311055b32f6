/*
 * Debounced listener for the unlock-withdraw button: an accepted click with a valid selected
 * withdrawal option tracks a video-type withdraw click, then launches the unlock-withdraw ad.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker

/** 防抖解锁提现 ad 触发监听。 */
class UnlockWithdrawClickListener(
    private val clickedView: View,
    private val delayTime: Long,
    private val activity: MyEarningsActivity,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        val currentClickTime = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime - getLastClickTime(clickedView)} delayTime = $delayTime")
        if (currentClickTime - getLastClickTime(clickedView) >= delayTime) {
            val option = activity.withdrawalOptions.getOrNull(activity.selectedWithdrawalIndex)
            // With no option at the selected index the click does nothing beyond updating the
            // click time, so no ad starts and nothing is tracked.
            if (option != null) {
                WithdrawTracker.trackWithdrawClick(
                    amount = activity.resolveWithdrawAmountYuan(option),
                    type = "video",
                    flowTag = WithdrawTracker.flowTag(activity.isNewFlow)
                )
                activity.launchUnlockWithdrawAd()
            }
        }
        // Updated regardless of acceptance, so repeated taps inside delayTime keep the button
        // blocked.
        setLastClickTime(clickedView, currentClickTime)
    }
}
