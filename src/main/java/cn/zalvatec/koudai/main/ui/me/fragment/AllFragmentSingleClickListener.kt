/*
 * A click listener that switches to the home page through AllFragment.navigateToHomePage, but only
 * when at least delayTime ms have passed since the previous click stored on singleClickView.
 */
package cn.zalvatec.koudai.main.ui.me.fragment

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime

/**
 * @param delayTime 时间间隔（毫秒）
 */
class AllFragmentSingleClickListener(
    private val singleClickView: View,
    private val delayTime: Long,
    private val fragment: AllFragment
) : View.OnClickListener {

    /**
     * The stored time is updated on every click, even ignored ones. With delayTime 500 and clicks
     * at 0, 300 and 700 ms, both later clicks are ignored.
     */
    override fun onClick(view: View) {
        val currentTime = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = " + (currentTime - singleClickView.getLastClickTime()) + " delayTime = " + delayTime)
        // 距上次点击超过时间间隔才响应
        if (currentTime - singleClickView.getLastClickTime() >= delayTime) {
            // 切换到首页
            fragment.navigateToHomePage()
        }
        // 更新view的点击时间
        singleClickView.setLastClickTime(currentTime)
    }
}
