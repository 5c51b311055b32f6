/*
 * Opens the circular player for the album played last, falling back to the current album, after
 * logging a player_entry click.
 */
package cn.zalvatec.koudai.main.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.lastClickTime
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager
import cn.zalvatec.koudai.main.utils.track.GlobalTracker
import kotlinx.coroutines.launch

/**
 * 播放按钮点击监听器
 * 实现防抖功能，避免用户短时间内重复点击
 */
class CircularPlayerClickListener(
    private val target: View,
    private val delayTime: Long,
    private val activity: MainActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${now - target.lastClickTime} delayTime = $delayTime")

        if (now - target.lastClickTime >= delayTime) {
            GlobalTracker.clk("player_entry")
            // getCurrentAlbumId is consulted only when getLastPlayedAlbumId returns null.
            val albumId = PlaybackHistoryManager.getLastPlayedAlbumId() ?: PlaybackHistoryManager.getCurrentAlbumId()
            // This runs in the activity's lifecycleScope, so the open is cancelled if the activity
            // is destroyed first.
            activity.lifecycleScope.launch {
                openCircularPlayer(albumId, activity)
            }
        }
        // Stamped even when the click is rejected, so a steady run of quick taps stays blocked.
        target.lastClickTime = now
    }
}
