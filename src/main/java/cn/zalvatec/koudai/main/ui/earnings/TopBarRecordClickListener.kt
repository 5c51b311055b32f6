/*
 * Debounced handler for the top-bar record button. It logs a click event named cashout_record in
 * the withdraw category and opens tab index 1 of the earnings record screen. Both steps happen
 * only when at least delayTime has passed since the last tap time stored on the given view.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.tracker.Tracker

/**
 * 顶部栏收益明细按钮点击监听器
 */
internal class TopBarRecordClickListener(
    private val singleClickView: View,
    private val delayTime: Long,
    private val activity: MyEarningsActivity
) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            // The click event is tracked only for accepted taps, so ignored rapid taps do not add
            // events. Example: with delayTime 500, taps at 0 and 300 produce one event.
            LogCatUtils.d(
                "--singleClick- currentClickTime - lastClickTime = ${
                    currentClickTime - singleClickView.getLastClickTime()
                } delayTime = $delayTime"
            )
            // 只有当两次点击时间间隔大于指定间隔时才执行操作
            if (currentClickTime - singleClickView.getLastClickTime() >= delayTime) {
                // 埋点：点击提现记录
                Tracker.trackClick(
                    "withdraw",
                    "cashout_record"
                )
                // 进入收益记录页面第二个标签
                EarningsRecordActivity.start(activity, 1)
            }
            // 记录上次点击事件时间
            singleClickView.setLastClickTime(currentClickTime)
        }
    }
