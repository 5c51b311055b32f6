/*
 * Moves playback 15000 position units ahead when the forward button is tapped. It uses the same
 * tap-interval guard as the other player buttons and records a tracking event before seeking.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker

class ForwardClickListener(
    private val singleClickView: View,
    private val delayTime: Long,
    private val binder: PlayerControlsBinder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime - singleClickView.getLastClickTime()} delayTime = $delayTime")
        // 点击间隔大于设置的时间才有效
        if (currentClickTime - singleClickView.getLastClickTime() >= delayTime) {
            PlayerPageTracker.track("forward_btn", binder.trackBookId(), binder.trackChapterId())
            val duration = binder.audioPlayerManager.duration.value
            val currentPosition = binder.audioPlayerManager.currentPosition.value
            // A known duration lets the jump be clamped. Position 50000 with duration 60000 gives
            // 65000, which is capped to 60000, and autoAdvanceIfSeekedToEnd then receives the end
            // position.
            if (duration > 0) {
                val newPosition = (currentPosition + 15000).coerceAtMost(duration)
                binder.audioPlayerManager.seekTo(newPosition)
                binder.autoAdvanceIfSeekedToEnd(newPosition, duration)
            } else {
                // Without a positive duration there is nothing to clamp against, so the player's
                // own fastForward(15) is used instead.
                binder.audioPlayerManager.fastForward(15)
            }
        }
        singleClickView.setLastClickTime(currentClickTime)
    }
}
