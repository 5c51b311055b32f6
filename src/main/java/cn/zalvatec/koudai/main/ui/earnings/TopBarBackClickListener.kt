/*
 * Debounced back button that finishes the earnings activity. A tap within delayTime of the last
 * tap time stored on the given view does nothing, but it still updates that stored time.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime

/**
 * 顶部栏返回点击监听器
 */
internal class TopBarBackClickListener(
    private val singleClickView: View,
    private val delayTime: Long,
    private val activity: MyEarningsActivity
) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentClickTime = System.currentTimeMillis()
            LogCatUtils.d(
                "--singleClick- currentClickTime - lastClickTime = ${
                    currentClickTime - singleClickView.getLastClickTime()
                } delayTime = $delayTime"
            )
            // 只有当两次点击时间间隔大于指定间隔时才执行操作
            if (currentClickTime - singleClickView.getLastClickTime() >= delayTime) {
                // Example: with delayTime 500 and a stored time of 1000, a tap at 1600 finishes
                // the screen, while a tap at 1200 is ignored.
                activity.finish()
            }
            // 记录上次点击事件时间
            singleClickView.setLastClickTime(currentClickTime)
        }
    }
