/*
 * Rate-limits taps on the more-options button: a tap is accepted only when at least mDelayTime ms
 * have passed since the last tap recorded on mView, and an accepted tap is tracked and opens the
 * more-options sheet.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker

/**
 * 更多
 */
class MoreOptionsClickListener(
    private val mView: View,
    private val mDelayTime: Long,
    private val binder: PlayerControlsBinder
) : View.OnClickListener {
    override fun onClick(v:View) {
        val currentClickTime = System.currentTimeMillis()
        // 限制 mDelayTime 内只能点击一次
        LogCatUtils.d(
            "--singleClick- currentClickTime - lastClickTime = ${currentClickTime - mView.getLastClickTime()}" + " delayTime = $mDelayTime"
        )
        if (currentClickTime - mView.getLastClickTime() >= mDelayTime) {
            PlayerPageTracker.trackClick( "more_btn")
            binder.bottomSheets.showMoreOptionsDialog()
        }
        // The time is recorded on every tap, accepted or not, so with mDelayTime 500 taps at 1000,
        // 1300 and 1700 open the sheet only once.
        mView.setLastClickTime(currentClickTime)
    }
}
