/*
 * Selects a withdrawal option only when at least delayTime ms have passed since the view's last
 * recorded click.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.lastClickTime
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem

/**
 * 提现额度选项点击：限制重复点击间隔。
 */
internal class WithdrawalOptionClickListener(
    private val clickView: View,
    private val delayTime: Long,
    private val activity: MyEarningsActivity,
    private val index: Int,
    private val item: WithdrawConfigItem,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentClickTime = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = " +
                "${currentClickTime - clickView.lastClickTime} delayTime = $delayTime")
        if (currentClickTime - clickView.lastClickTime >= delayTime) {
            activity.selectWithdrawalOption(index, item.mount, isManual = true)
        }
        // This is recorded even for ignored clicks, so rapid tapping keeps extending the wait.
        // With delayTime 500, taps 300 and 700 ms after a selecting tap are both ignored.
        clickView.lastClickTime = currentClickTime
    }
}
