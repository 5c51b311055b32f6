/*
 * Switches between play and pause from the player button, behind the same tap-interval guard. The
 * tracked action is worked out from the state before the toggle, so it names what the tap is about
 * to do. A PLAYING player logs "pause", and any other state logs "play".
 */
package cn.zalvatec.koudai.main.ui.player.controller

import android.view.View
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker

class PlayToggleClickListener(
    private val singleClickView: View,
    private val delayTime: Long,
    private val binder: PlayerControlsBinder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime - singleClickView.getLastClickTime()} delayTime = $delayTime")
        // 点击间隔大于设置的时间才有效
        if (currentClickTime - singleClickView.getLastClickTime() >= delayTime) {
            val bookId = binder.trackBookId()
            val chapterId = binder.trackChapterId()
            val action =  if(binder.audioPlayerManager.playerState.value == PlayerState.PLAYING)
                "pause" else "play"
            PlayerPageTracker.track("play_toggle", bookId, chapterId, "action" to action)
            // Outside chapter-end timer mode, pausing at the end of media items is switched off
            // before the toggle. In that timer mode the setting is left as it is.
            if (!binder.viewModel.isChapterEndTimerMode()) {
                binder.audioPlayerManager.setPauseAtEndOfMediaItems(false)
            }
            // The toggle runs after tracking, so the tracked state is never read after it changes.
            binder.audioPlayerManager.togglePlayPause()
        }
        singleClickView.setLastClickTime(currentClickTime)
    }
}
