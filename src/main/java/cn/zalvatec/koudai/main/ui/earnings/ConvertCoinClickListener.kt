/*
 * Debounced listener that asks the view model to convert coins to cash when a click comes at least
 * delayTime ms after the previous click on the same view.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime

/** 防抖金币兑换监听。 */
class ConvertCoinClickListener(
    private val clickedView: View,
    private val delayTime: Long,
    private val activity: MyEarningsActivity,
) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View) {
        val currentClickTime = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime - getLastClickTime(clickedView)} delayTime = $delayTime")
        if (currentClickTime - getLastClickTime(clickedView) >= delayTime) {
            activity.viewModel.convertCoinToCash()
        }
        // Stored for every click, accepted or not, so a burst of fast taps yields at most one
        // conversion.
        setLastClickTime(clickedView, currentClickTime)
    }
}
