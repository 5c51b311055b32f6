/*
 * Opens tab index 1 of the earnings record screen on a tap. A debounce compares the current time
 * with a last-click time stored on the given view, and only a gap of at least delayTime lets the
 * screen open.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime

/**
 * 收益卡片点击监听器（第二个）
 */
internal class EarningsCardSecondClickListener(
    private val singleClickView: View,
    private val delayTime: Long,
    private val activity: MyEarningsActivity
) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            // Example: with delayTime 800, a stored time of 2000 and a tap at 3000, the gap is
            // 1000, so the tab opens. The stored time is then set to 3000 whether or not the tab
            // opened.
            LogCatUtils.d(
                "--singleClick- currentClickTime - lastClickTime = ${
                    currentClickTime - singleClickView.getLastClickTime()
                } delayTime = $delayTime"
            )
            // 只有当两次点击时间间隔大于指定间隔时才执行操作
            if (currentClickTime - singleClickView.getLastClickTime() >= delayTime) {
                // 打开收益记录页面第二个标签
                EarningsRecordActivity.start(activity, 1)
            }
            // 记录上次点击事件时间
            singleClickView.setLastClickTime(currentClickTime)
        }
    }
