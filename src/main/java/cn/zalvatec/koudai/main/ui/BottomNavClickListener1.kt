/*
 * Drops clicks on the first bottom-nav tab that come closer together than delayTime, and forwards
 * accepted ones as tab 0. The timestamp lives on target through the lastClickTime extension.
 */
package cn.zalvatec.koudai.main.ui

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.lastClickTime

class BottomNavClickListener1(
    private val target: View,
    private val delayTime: Long,
    private val activity: MainActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val currentTimeMillis = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - target.lastClickTime} delayTime = $delayTime")
        if (currentTimeMillis - target.lastClickTime >= delayTime) {
            activity.onTabbarClick(0, "首页")
        }
        // This is stamped even on ignored clicks. With delayTime 500, if a click at 0 ms fires,
        // clicks at 300 and 700 ms do not.
        target.lastClickTime = currentTimeMillis
    }
}
