/*
 * Rate-limits taps on the sleep-timer button: a tap at least mDelayTime ms after the previous tap
 * on mView is tracked as timer_btn and opens the sleep-timer sheet.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker

/**
 * 定时器按钮
 */
class SleepTimerClickListener(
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
        // With mDelayTime 800 and a stored time of 2000, a tap at 2800 passes with a gap of 800,
        // while one at 2799 would not.
        if (currentClickTime - mView.getLastClickTime() >= mDelayTime) {
            PlayerPageTracker.trackClick( "timer_btn")
            binder.bottomSheets.showSleepTimerDialog()
        }
        mView.setLastClickTime(currentClickTime)
    }
}
