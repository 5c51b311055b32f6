/*
 * Debounced handler for the album contents tab: the clicked view is ignored, timing uses target's
 * last-click time, which every tap renews, and accepted taps call toggleSortOrder.
 */
package cn.zalvatec.koudai.main.ui.player

import android.view.View
import cn.veldelor.lib_base.utils.lastClickTime

/** 专辑目录标签的点击：[delayTime] 内只认一次，切换目录排序。 */
class SingleClickListener(
    private val target: View,
    private val delayTime: Long,
    private val activity: AlbumDetailActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        if (now - target.lastClickTime >= delayTime) {
            activity.toggleSortOrder()
        }
        target.lastClickTime = now
    }
}
