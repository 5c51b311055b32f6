/*
 * Debounced submit listener: an accepted click first tracks the cashout submission, then runs the
 * activity's withdraw handling.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime

/** 防抖提交按钮监听。 */
class WithdrawSubmitClickListener(
    private val clickedView: View,
    private val delayTime: Long,
    private val activity: MyEarningsActivity,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        val currentClickTime = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime - getLastClickTime(clickedView)} delayTime = $delayTime")
        if (currentClickTime - getLastClickTime(clickedView) >= delayTime) {
            // Tracking runs before handleWithdraw, so the submit event is recorded whatever
            // handleWithdraw then does.
            activity.trackCashoutSubmit()
            activity.handleWithdraw()
        }
        // Refreshed on every tap, accepted or not.
        setLastClickTime(clickedView, currentClickTime)
    }
}
