/*
 * Saves playback progress from the shared player's position flow into PlaybackHistoryManager and
 * binds PlaybackTimeManager to the same player. start may be called often; it rebinds only when
 * getInstance returns a different player, and it cancels the old collector first.
 */
package cn.zalvatec.koudai.main.utils

import android.content.Context
import cn.veldelor.lib_base.AudioPlayerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 记录播放进度：播放器位置每次更新时，把当前专辑、章节与位置写入播放历史；并让 [PlaybackTimeManager] 随播放状态计时。
 */
object PlaybackProgressRecorder {
    private var job: Job? = null
    private var player: AudioPlayerManager? = null

    /** Binds to the current player once; a player built after [AudioPlayerManager.release] is bound anew. */
    fun start(context: Context) {
        val player = AudioPlayerManager.getInstance(context)
        if (job != null && player === this.player) return
        job?.cancel()
        this.player = player
        PlaybackTimeManager.getInstance().bindPlayer(player)
        job = CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            player.currentPosition.collect { position ->
                val audio = player.currentAudio.value ?: return@collect
                val albumId = audio.albumId?.toLongOrNull() ?: return@collect
                val trackId = audio.id.toLongOrNull() ?: return@collect
                if (position > 0) {
                    PlaybackHistoryManager.savePlaybackInfo(albumId, trackId, position, audio.coverUrl, audio.title)
                }
            }
        }
    }
}
