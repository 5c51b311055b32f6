/*
 * Rate-limits taps on the player directory button: a tap counts only after mDelayTime ms of quiet
 * since the time stored on mView, and it is then tracked as catalog_btn and opens the directory
 * sheet.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import android.view.View
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker

/**
 * 播放器目录
 */
class PlayerDirectoryClickListener(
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
            PlayerPageTracker.trackClick( "catalog_btn")
            binder.bottomSheets.showPlayerDirectoryDialog()
        }
        // The time is kept on mView rather than on the clicked view v, so the gate follows
        // whichever view this listener was built with.
        mView.setLastClickTime(currentClickTime)
    }
}
