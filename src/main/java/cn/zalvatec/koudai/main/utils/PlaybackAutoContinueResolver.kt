/*
 * Keeps playback going after the player moves to the next item on its own. Once started, one
 * collector records each transition's reason and time into two state flows, and a combine over the
 * current audio, player state and those flows re-checks every change. If a recent transition
 * landed on an item with a blank URL, the URL is fetched by album and track id, written into the
 * playlist and played. Otherwise the pending transition is cleared and a stopped player is
 * resumed. Player calls switch to the main thread, and network work stays on IO.
 */
package cn.zalvatec.koudai.main.utils

import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.application.App
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import java.util.Collections
import java.util.LinkedHashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

/**
 * 监听音频播放器的 MediaItem 自动切换事件：
 * 当自动跳转到下一条时，若下一条没有 audioUrl，
 * 则通过仓库接口实时获取 URL，并更新播放列表与当前音频。已有 URL 但未在播放时恢复播放。
 */
object PlaybackAutoContinueResolver {

    /**
     * SupervisorJob keeps a failed child from cancelling the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var autoContinueJob: Job? = null
    private val repository by lazy { QtfmRepository() }

    /**
     * Null means no transition is pending or it has already been consumed.
     */
    private val transitionReason = MutableStateFlow<Int?>(null)
    private val transitionTime = MutableStateFlow(0L)
    /**
     * A track id stays here while its URL lookup runs, so the same id is never fetched twice at
     * once. The finally block removes it.
     */
    private val inFlightIds = Collections.synchronizedSet(LinkedHashSet<String>())

    @Volatile
    private var initialized = false

    fun start(context: App) {
        // Later calls return at once, so only the first caller's player is observed.
        if (initialized) return
        initialized = true
        val audioPlayer = AudioPlayerManager.getInstance(context.applicationContext)
        autoContinueJob?.cancel()
        autoContinueJob = scope.launch {
            // 收集自动切换的reason，并与当前音频/状态/时间组合
            launch {
                // The time is rewritten on every event, so combine emits again even when the
                // reason repeats the previous value.
                audioPlayer.mediaItemTransitionFlow.collect { event ->
                    transitionReason.value = event.reason
                    transitionTime.value = System.currentTimeMillis()
                }
            }
            // This runs again on any source change, which makes the 5 second window necessary. For
            // example, a transition at 1000 ms followed by a state change at 4000 ms is handled,
            // but one at 7000 ms is ignored.
            combine(
                audioPlayer.currentAudio,
                audioPlayer.playerState,
                transitionReason,
                transitionTime
            ) { current, state, reason, ts ->
                Quad(current, state, reason, ts)
            }.collect { (current, state, reason, ts) ->
                if (current == null) return@collect
                // 1：播放器自动切换到下一条
                if (reason != 1) return@collect
                // 仅处理最近 5 秒内的跳转
                if (System.currentTimeMillis() - ts > 5000) return@collect
                // This branch leaves the reason set, so another emission within the window can
                // retry once the id leaves inFlightIds.
                if (current.audioUrl.isBlank()) {
                    val targetId = current.id
                    if (targetId.isBlank()) return@collect
                    if (!inFlightIds.add(targetId)) return@collect
                    try {
                        // Returning here still runs finally, so the id is released.
                        val albumId = PlaybackHistoryManager.getCurrentAlbumId() ?: PlaybackHistoryManager.getLastPlayedAlbumId() ?: return@collect
                        // A non-numeric id yields null and skips the lookup.
                        val trackId = targetId.toLongOrNull() ?: return@collect
                        val url = withContext(Dispatchers.IO) {
                            repository.getProgramAudioUrl(albumId, trackId)
                        }.orEmpty()
                        if (url.isNotBlank()) {
                            val playlist = audioPlayer.playlist.value
                            val index = playlist.indexOfFirst { it.id == targetId }
                            // If the item has left the playlist meanwhile, the index is -1 and
                            // nothing changes.
                            if (index >= 0) {
                                val updated = playlist[index].copy(audioUrl = url)
                                val newList = playlist.toMutableList().also { it[index] = updated }
                                withContext(Dispatchers.Main.immediate) {
                                    audioPlayer.setPlaylist(newList, index)
                                    if (!audioPlayer.isPauseAtEndOfMediaItemsEnabled()) {
                                        audioPlayer.play(updated)
                                    }
                                }
                                LogCatUtils.d("PlaybackAutoContinueResolver", "auto-continue ok: albumId=$albumId, trackId=$trackId, index=$index")
                            }
                        } else {
                            LogCatUtils.w("PlaybackAutoContinueResolver", "resolve url failed: albumId=$albumId, trackId=$trackId")
                        }
                    } catch (e: Exception) {
                        LogCatUtils.e("PlaybackAutoContinueResolver", "auto-continue failed", e)
                    } finally {
                        inFlightIds.remove(targetId)
                    }
                } else {
                    // The transition is consumed here, so later state changes cannot resume playback again.
                    transitionReason.value = null
                    // Both branches skip playback when pause at end of media items is enabled.
                    if (state != PlayerState.PLAYING) {
                        withContext(Dispatchers.Main.immediate) {
                            if (!audioPlayer.isPauseAtEndOfMediaItemsEnabled()) {
                                audioPlayer.play()
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Holds the four combined values so collect can destructure them.
     */
    data class Quad<A, B, C, D>(val first: A, val second: B, val third: C, val fourth: D)
}
