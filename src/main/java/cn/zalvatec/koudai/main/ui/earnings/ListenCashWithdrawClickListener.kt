/*
 * Debounced tap handler that asks the earnings activity to select the listen-cash withdrawal
 * option, passing true. Taps that come less than delayTime after the last tap time stored on the
 * given view are ignored.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime

/**
 * 监听现金提现点击
 */
internal class ListenCashWithdrawClickListener(
    private val singleClickView: View,
    private val delayTime: Long,
    private val activity: MyEarningsActivity
) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            // The time is stored even for an ignored tap. With delayTime 500, taps at 0, 400 and
            // 800 leave only the first effective, because each gap is measured from the previous
            // tap.
            LogCatUtils.d(
                "--singleClick- currentClickTime - lastClickTime = ${
                    currentClickTime - singleClickView.getLastClickTime()
                } delayTime = $delayTime"
            )
            // 只有当两次点击时间间隔大于指定间隔时才执行操作
            if (currentClickTime - singleClickView.getLastClickTime() >= delayTime) {
                activity.selectListenCashWithdrawOption(true)
            }
            // 记录上次点击事件时间
            singleClickView.setLastClickTime(currentClickTime)
        }
    }
