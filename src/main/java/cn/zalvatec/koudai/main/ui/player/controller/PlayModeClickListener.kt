/*
 * Rate-limits taps on the play-mode button in the same way: the timestamp kept on mView gates the
 * tap, and an accepted tap opens the play-mode sheet without any tracking call.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime

/**
 * 播放模式按钮
 */
class PlayModeClickListener(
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
            binder.bottomSheets.showPlayModeDialog()
        }
        // The time is updated after every tap, so repeated tapping within mDelayTime keeps the
        // button blocked.
        mView.setLastClickTime(currentClickTime)
    }
}
