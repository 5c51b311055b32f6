/*
 * Rewinds playback when the rewind button is tapped, behind the shared tap-interval guard. An
 * accepted tap records a tracking event with the current book and chapter, then calls the player
 * manager's rewind with 15. Unlike forward, it does no clamping against the duration.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker

class RewindClickListener(
    private val singleClickView: View,
    private val delayTime: Long,
    private val binder: PlayerControlsBinder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime - singleClickView.getLastClickTime()} delayTime = $delayTime")
        // 点击间隔大于设置的时间才有效
        if (currentClickTime - singleClickView.getLastClickTime() >= delayTime) {
            PlayerPageTracker.track("rewind_btn", binder.trackBookId(), binder.trackChapterId())
            binder.audioPlayerManager.rewind(15)
        }
        // Each tap, accepted or not, resets the interval start.
        singleClickView.setLastClickTime(currentClickTime)
    }
}
