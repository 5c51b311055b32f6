/*
 * Plays the previous chapter when the previous button is tapped, ignoring any tap that comes
 * within delayTime ms of the last tap on singleClickView. An accepted tap records a tracking event
 * with the current book and chapter. It then asks the view model to step back through its
 * URL-checking call.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker

class PrevClickListener(
    private val singleClickView: View,
    private val delayTime: Long,
    private val binder: PlayerControlsBinder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentClickTime = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentClickTime - singleClickView.getLastClickTime()} delayTime = $delayTime")
        // 点击间隔大于设置的时间才有效
        if (currentClickTime - singleClickView.getLastClickTime() >= delayTime) {
            PlayerPageTracker.track("prev_btn", binder.trackBookId(), binder.trackChapterId())
            binder.viewModel.playPreviousWithUrlCheck()
        }
        // This is updated even for ignored taps, so steady tapping faster than delayTime keeps
        // being rejected.
        singleClickView.setLastClickTime(currentClickTime)
    }
}
