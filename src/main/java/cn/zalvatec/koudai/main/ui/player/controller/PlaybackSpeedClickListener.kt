/*
 * Rate-limits taps on the playback-speed button: only a tap at least mDelayTime ms after the
 * previous one on mView is tracked as speed_btn and opens the speed sheet.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker

/**
 * 播放速度按钮
 */
class PlaybackSpeedClickListener(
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
        // Both times come from System.currentTimeMillis, so the gap is in wall-clock milliseconds,
        // measured from the last tap rather than the last accepted one.
        if (currentClickTime - mView.getLastClickTime() >= mDelayTime) {
            PlayerPageTracker.trackClick( "speed_btn")
            binder.bottomSheets.showPlaybackSpeedDialog()
        }
        mView.setLastClickTime(currentClickTime)
    }
}
