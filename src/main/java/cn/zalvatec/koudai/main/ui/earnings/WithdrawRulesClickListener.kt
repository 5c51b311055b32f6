/*
 * Debounced listener that, on an accepted click, tracks the cashout-description click and opens an
 * H5 page showing the withdrawal rules.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.main.ui.web.H5Activity
import cn.zalvatec.tracker.Tracker

/** 防抖提现规则监听。 */
class WithdrawRulesClickListener(
    private val clickedView: View,
    private val delayTime: Long,
    private val activity: MyEarningsActivity,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        val currentClickTime = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime - getLastClickTime(clickedView)} delayTime = $delayTime")
        if (currentClickTime - getLastClickTime(clickedView) >= delayTime) {
            Tracker.trackClick("withdraw", "cashout_desc")
            // The page address depends on isNewFlow, so new-flow users and everyone else see
            // separate rule pages.
            val ruleUrl = if (activity.isNewFlow) {
                "https://www.earnings-app.example/src/new-flow-withdrawal-rules.html"
            } else {
                "https://www.earnings-app.example/src/withdrawal-rules.html"
            }
            H5Activity.start(activity,"提现规则", ruleUrl)
        }
        // Written on every click, so only a tap after a quiet gap of at least delayTime ms opens
        // another page.
        setLastClickTime(clickedView, currentClickTime)
    }
}
