/*
 * Debounces clicks on a floating cash view. A click only counts if at least delayTime ms have
 * passed since the last recorded click on that view; it then sends a click tracking event and
 * passes the click to the helper.
 */
package cn.zalvatec.koudai.main.utils

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.main.utils.track.GlobalTracker
import cn.zalvatec.tracker.Tracker

internal class ConvertCashFloatingHelperClickListener(
    private val clickedView: View,
    private val delayTime: Long,
    private val helper: ConvertCashFloatingHelper
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val currentClickTime = System.currentTimeMillis()
        val diff = currentClickTime - clickedView.getLastClickTime()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = $diff delayTime = $delayTime")
        // Ignore clicks that come within delayTime of the previous one
        if (diff >= delayTime) {
            val isLogin = UserManager.isLoggedIn()
            val pageId = helper.getTrackPage()
            // Tracking is sent before the helper handles the click, recording the login state and
            // host page as they are at that moment.
            Tracker.trackClick(
                "global",
                "cash_ball",
                GlobalTracker.buildParams(
                    "is_login" to isLogin,
                    "slot" to "left",
                    hostPage = pageId
                )
            )
            helper.handleFloatingClick()
        }
        // The last click time is updated on every click, including ignored ones, so fast taps keep
        // extending the quiet period. With delayTime 500, if a tap at 0 ms fires, taps at 300 ms
        // and 700 ms are both ignored, because each one is measured from the tap just before it.
        clickedView.setLastClickTime(currentClickTime)
    }
}
