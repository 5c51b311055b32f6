/*
 * Passes the shared player's state to Tracker as a playing or not-playing flag for the life of the
 * process. start subscribes only once, because the started flag turns further calls into no-ops,
 * and it fetches the player with the application context.
 */
package cn.zalvatec.koudai.main.utils.track

import android.content.Context
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayerState
import cn.zalvatec.tracker.Tracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 播放埋点监听：把播放器是否在播放告诉 Tracker（播放中退到后台不轮转会话）。
 */
object PlaybackTrackingObserver {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    @Volatile
    private var started = false

    fun start(context: Context) {
        if (started) return
        started = true
        val player = AudioPlayerManager.getInstance(context.applicationContext)
        scope.launch {
            player.playerState.collect { Tracker.setPlayerActive(it == PlayerState.PLAYING) }
        }
    }
}
