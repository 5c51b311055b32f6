/*
 * Debounced check-in button listener: an accepted click, when today isn't checked in yet, records
 * a sign-in withdraw click and opens the check-in dialog.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker

/** 防抖签到按钮监听。今日已签到时不触发 dialog。 */
class CheckInClickListener(
    private val clickedView: View,
    private val delayTime: Long,
    private val activity: MyEarningsActivity,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        val currentClickTime = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime - getLastClickTime(clickedView)} delayTime = $delayTime")
        if (currentClickTime - getLastClickTime(clickedView) >= delayTime) {
            if ( !activity.viewModel.isTodayCheckedIn(activity.checkInTaskList)) {
                // The tracked amount is the selected option's amount, or 0.0 when
                // selectedWithdrawalIndex falls outside withdrawalOptions.
                WithdrawTracker.trackWithdrawClick(
                    activity.withdrawalOptions.getOrNull(activity.selectedWithdrawalIndex)?.amount ?: 0.0,
                    type = "signin",
                    WithdrawTracker.flowTag(activity.isNewFlow)
                )
                activity.showCheckInDialog()
            }
        }
        // Recorded even for rejected clicks, so taps closer together than delayTime keep pushing
        // the window forward: with delayTime 500, after an accepted tap at 1000, taps at 1300 and
        // 1700 are both rejected.
        setLastClickTime(clickedView, currentClickTime)
    }
}
