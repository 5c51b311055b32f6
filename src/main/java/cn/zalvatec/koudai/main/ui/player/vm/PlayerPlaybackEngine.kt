/*
 * Drives album and chapter playback on top of AudioPlayerManager: it builds playlists from the
 * view model's programs, resolves a missing audio URL before playing a track, and moves to the
 * next or previous track according to the play mode. Playback starts either directly through
 * playAlbum and playChapter, or lazily, where requestPlayWhenAlbumReady stores an album id and
 * onAlbumDataUpdated plays it once matching album data and programs exist. After an album starts,
 * the remaining URLs are fetched in the background and written back into the live playlist, but
 * only if the user has not changed playback in the meantime.
 */
package cn.zalvatec.koudai.main.ui.player.vm

import cn.veldelor.lib_base.AudioItem
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayMode
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlin.math.abs

/**
 * 播放引擎：播放列表拼装、上下章、数据预加载与进度 seek。
 */
internal class PlayerPlaybackEngine(
    private val scope: CoroutineScope,
    private val viewModel: PlayerDetailViewModel,
    private val audioPlayerManager: AudioPlayerManager
) {
    companion object {
        private const val TAG = "PlayerPlaybackEngine"
        /**
         * Caps how many URL fetches preloadAllAudioUrls runs at once.
         */
        private const val PRELOAD_MAX_CONCURRENCY = 6
    }

    /**
     * Album waiting for its data before it can play; it is cleared when the album plays or on
     * resetPendingPlayObservation.
     */
    private var pendingPlayAlbumId: Long? = null

    /**
     * Picks the neighbouring track by play mode and plays it, fetching its URL first if the stored
     * item has none; when the current track cannot be located it defers to the manager's own next
     * or previous.
     */
    private fun playAdjacentWithUrlCheck(forward: Boolean) {
        val playlist = audioPlayerManager.playlist.value
        if (playlist.isEmpty()) {
            playFallback(forward)
            return
        }

        val currentId = audioPlayerManager.currentAudio.value?.id
        if (currentId == null) {
            playFallback(forward)
            return
        }

        // The manager's index is trusted only if it is inside the list; otherwise the current
        // audio id is searched for.
        var currentIndex = audioPlayerManager.getCurrentIndex().takeIf { it in playlist.indices }
        if (currentIndex == null) {
            currentIndex = playlist.indexOfFirst { it.id == currentId }.takeIf { it >= 0 }
            if (currentIndex == null) {
                playFallback(forward)
                return
            }
        }

        val step = if (forward) 1 else -1
        val targetIndex = when (audioPlayerManager.playMode.value) {
            PlayMode.LOOP -> currentIndex
            // In SEQUENCE mode, stepping past either end does nothing, with no toast and no
            // fallback.
            PlayMode.SEQUENCE -> (currentIndex + step).takeIf { it in playlist.indices } ?: return
            PlayMode.SHUFFLE -> {
                // Shuffle picks any index except the current one; a one-item list replays that
                // item.
                if (playlist.size <= 1) currentIndex
                else (0..playlist.lastIndex)
                    .filter { it != currentIndex }
                    .takeIf { it.isNotEmpty() }
                    ?.random()
                    ?: currentIndex
            }
            PlayMode.LIST_LOOP -> {
                val candidate = currentIndex + step
                when {
                    // Wraps around the ends: size 5 at index 4 going forward gives 5, which
                    // becomes 0; index 0 going back gives -1, which becomes 4.
                    candidate < 0 -> if (forward) 0 else playlist.lastIndex
                    candidate >= playlist.size -> if (forward) 0 else playlist.lastIndex
                    else -> candidate
                }
            }
        }

        val target = playlist.getOrNull(targetIndex)
            ?: run {
                playFallback(forward)
                return
            }

        // A track that already has a URL plays at once, without touching the playlist.
        if (target.audioUrl.isNotBlank()) {
            audioPlayerManager.play(target)
            return
        }

        // The album id comes from the item itself, then albumId, then currentAlbumId.
        val channelId = target.album?.toLongOrNull()
            ?: viewModel.albumId
            ?: viewModel.currentAlbumId
        if (channelId == null) {
            ToastUtils.showShort("无法获取专辑信息")
            return
        }

        scope.launch {
            // A non-numeric track id is sent as 0.
            val fetchedAudioUrl = viewModel.getProgramAudioUrl(channelId, target.id.toLongOrNull() ?: 0L) ?: ""
            if (fetchedAudioUrl.isBlank()) {
                ToastUtils.showShort(if (forward) "无法获取下一首播放地址" else "无法获取上一首播放地址")
                return@launch
            }
            // The list captured before the launch is patched, so the fetched URL is kept and the
            // target becomes the current index.
            val updatedPlaylist = playlist.toMutableList()
            updatedPlaylist[targetIndex] = target.copy(audioUrl = fetchedAudioUrl)
            audioPlayerManager.setPlaylist(updatedPlaylist, targetIndex)
            audioPlayerManager.play(updatedPlaylist[targetIndex])
        }
    }

    /**
     * Lets the manager choose the adjacent track when this class cannot work out the index.
     */
    private fun playFallback(forward: Boolean) {
        if (forward) {
            audioPlayerManager.next()
        } else {
            audioPlayerManager.previous()
        }
    }

    /**
     * Fetches the URL for every other blank item, nearest to the start track first, then swaps the
     * filled list into the player if nothing changed meanwhile.
     */
    private fun preloadAllAudioUrls(
        albumId: Long,
        programs: List<QtfmProgram>,
        currentAudioItems: List<AudioItem>,
        currentIndex: Int
    ) {
        scope.launch {
            // These are snapshots taken before the fetches and compared afterwards to detect user
            // action.
            val actuallyPlayingId = audioPlayerManager.currentAudio.value?.id
            val actuallyPlayingState = audioPlayerManager.playerState.value

            val updatedItems = currentAudioItems.toMutableList()

            // With currentIndex 3 the order is 2, 4, 1, 5, and so on; sortedBy is stable, so the
            // earlier index comes first at equal distance. Indexing updatedItems by program index
            // assumes the two lists line up.
            val pendingIndices = programs.indices
                .filter { it != currentIndex && updatedItems[it].audioUrl.isBlank() }
                .sortedBy { abs(it - currentIndex) }
            val semaphore = Semaphore(PRELOAD_MAX_CONCURRENCY)
            val preloadJobs = pendingIndices.map { index ->
                async {
                    // The semaphore holds at most PRELOAD_MAX_CONCURRENCY fetches in flight, while
                    // all the async jobs are created up front.
                    semaphore.withPermit {
                        try {
                            val audioUrl = viewModel.getProgramAudioUrl(albumId, programs[index].id) ?: ""
                            if (audioUrl.isNotBlank()) index to updatedItems[index].copy(audioUrl = audioUrl) else null
                        } catch (e: Exception) {
                            null
                        }
                    }
                }
            }
            preloadJobs.awaitAll().forEach { result ->
                result?.let { (index, item) ->
                    updatedItems[index] = item
                }
            }

            val nowPlayingId = audioPlayerManager.currentAudio.value?.id
            val nowState = audioPlayerManager.playerState.value
            // A different track, any state change, or an IDLE or ENDED player means the preloaded
            // list is discarded.
            val userChangedPlayback = nowPlayingId != actuallyPlayingId ||
                    nowState != actuallyPlayingState ||
                    nowState == PlayerState.IDLE ||
                    nowState == PlayerState.ENDED

            if (!userChangedPlayback) {
                val currentPlayingAudioId = nowPlayingId
                val newCurrentIndex = updatedItems.indexOfFirst { it.id == currentPlayingAudioId }

                if (newCurrentIndex >= 0) {
                    // The realtime position is read just before setPlaylist and re-applied after
                    // it, so the listener stays at the same point.
                    val savedPosition = audioPlayerManager.currentPositionRealtime
                    audioPlayerManager.setPlaylist(updatedItems, newCurrentIndex)
                    audioPlayerManager.seekTo(savedPosition)
                }
            }
        }
    }

    /**
     * Plays the pending album only once its detail and a non-empty program list are loaded; a
     * detail id of 0 is accepted as matching any album.
     */
    private fun tryPlayPendingAlbum() {
        val pendingAlbumId = pendingPlayAlbumId ?: return
        val albumDetail = viewModel.albumDetail.value ?: return
        val programs = viewModel.programList.value ?: return
        if (programs.isEmpty()) return
        if (albumDetail.id != 0L && albumDetail.id != pendingAlbumId) return

        // Cleared before playing, so later data updates do not start the album again.
        pendingPlayAlbumId = null
        playAlbum(pendingAlbumId, albumDetail, programs)
    }

    fun onAlbumDataUpdated() {
        tryPlayPendingAlbum()
    }

    /**
     * Builds the playlist, fills the start track's URL, and either resumes the already-playing
     * track or starts it and restores its saved position, then records history and starts
     * preloading.
     */
    fun playAlbum(albumId: Long, albumDetail: QtfmChannelOnDemand, programs: List<QtfmProgram>) {
        viewModel.saveCurrentAlbumId(albumId)

        scope.launch {
            val playlist = viewModel.createPlaylist(programs, albumDetail)

            if (playlist.isEmpty()) {
                ToastUtils.showShort("暂无可播放节目")
                return@launch
            }

            val startIndex = viewModel.resolveStartIndex(albumId, programs, viewModel.initialProgramId)
            // If startIndex is out of range, the program falls back to the first one while the
            // audio item is clamped.
            val currentProgram = programs.getOrNull(startIndex) ?: programs.first()
            val currentAudio = playlist[startIndex.coerceIn(0, playlist.lastIndex)]

            // A blank URL counts as none; the item is then kept as it was.
            val audioUrl = viewModel.getProgramAudioUrl(albumId, currentProgram.id)?.takeIf { it.isNotBlank() }
            val startAudio = if (!audioUrl.isNullOrEmpty()) {
                currentAudio.copy(audioUrl = audioUrl)
            } else {
                currentAudio
            }

            val updatedPlaylist = playlist.toMutableList()
            updatedPlaylist[startIndex.coerceIn(0, updatedPlaylist.lastIndex)] = startAudio
            audioPlayerManager.setPlaylist(updatedPlaylist, startIndex)

            val currentAudioId = audioPlayerManager.currentAudio.value?.id
            val isSameProgram = currentAudioId == startAudio.id
            val isPlaybackActive = audioPlayerManager.playerState.value == PlayerState.PLAYING

            val cachedAlbumId = PlaybackHistoryManager.getCurrentAlbumId()
            val savedTrackPosition = PlaybackHistoryManager.getPlayPosition(albumId, currentProgram.id)

            // Playback is left alone only when this same track is playing and the history's
            // current album is this album; its live position is then what gets saved.
            val positionToSeek = if (isSameProgram && isPlaybackActive && cachedAlbumId == albumId) {
                audioPlayerManager.currentPosition.value
            } else {
                audioPlayerManager.play(startAudio)
                viewModel.savePlaybackRecord(albumId.toString(), startAudio.id, startAudio.title)
                viewModel.addListenedAlbumId(albumId, startIndex)

                if (savedTrackPosition > 0) {
                    // Wait up to 20 × 100 ms for the player to become ready before restoring the position
                    launch {
                        repeat(20) {
                            val playerState = audioPlayerManager.playerState.value
                            if (playerState == PlayerState.READY || playerState == PlayerState.PLAYING) {
                                audioPlayerManager.seekTo(savedTrackPosition)
                                return@launch
                            }
                            delay(100)
                        }
                    }
                }
                // The saved position is reported even though the seek may still be pending or may
                // never happen.
                savedTrackPosition
            }

            // Uses the largest thumbnail that is present.
            val imageUrl = albumDetail.thumbs?.largeThumb ?: albumDetail.thumbs?.mediumThumb ?: albumDetail.thumbs?.smallThumb
            viewModel.savePlaybackInfo(albumId, startAudio.id.toLongOrNull() ?: 0L, positionToSeek, imageUrl, startAudio.title)

            preloadAllAudioUrls(albumId, programs, updatedPlaylist, startIndex)
        }
    }

    /**
     * Plays a chapter by id, reusing the existing player list when it belongs to the same album,
     * and otherwise rebuilding the list from programList.
     */
    fun playChapter(chapterId: Long) {
        val programList = viewModel.programList.value
        val albumDetail = viewModel.albumDetail.value
        val program = programList?.find { it.id == chapterId }

        if (programList == null || program == null || albumDetail == null) {
            ToastUtils.showShort("找不到对应章节")
            return
        }

        // The album id from the view model wins; the detail id is used only when that is null.
        val currentAlbumId = viewModel.albumId ?: albumDetail.id
        if (currentAlbumId <= 0L) {
            ToastUtils.showShort("无法获取专辑信息")
            return
        }

        val chapterIndex = programList.indexOfFirst { it.id == chapterId }
        if (chapterIndex < 0) {
            ToastUtils.showShort("找不到对应章节")
            return
        }

        scope.launch {
            try {
                val existingPlaylist = audioPlayerManager.playlist.value
                val targetInPlaylist = existingPlaylist.find { it.id == chapterId.toString() }

                // An existing entry is reused only if history says this album is current;
                // otherwise the list is rebuilt.
                if (targetInPlaylist != null && PlaybackHistoryManager.getCurrentAlbumId() == currentAlbumId) {
                    if (targetInPlaylist.audioUrl.isNotBlank()) {
                        audioPlayerManager.play(targetInPlaylist)
                    } else {
                        val audioUrl = viewModel.getProgramAudioUrl(currentAlbumId, chapterId) ?: ""
                        if (audioUrl.isEmpty()) {
                            ToastUtils.showShort("获取播放地址失败")
                            return@launch
                        }
                        val updatedTarget = targetInPlaylist.copy(audioUrl = audioUrl)
                        val updatedPlaylist = existingPlaylist.toMutableList()
                        // The index is looked up again so setPlaylist marks the patched item as
                        // current.
                        val targetIndexInPlaylist = updatedPlaylist.indexOfFirst { it.id == chapterId.toString() }
                        if (targetIndexInPlaylist >= 0) {
                            updatedPlaylist[targetIndexInPlaylist] = updatedTarget
                            audioPlayerManager.setPlaylist(updatedPlaylist, targetIndexInPlaylist)
                            audioPlayerManager.play(updatedTarget)
                        }
                    }
                } else {
                    if (programList.isEmpty()) {
                        ToastUtils.showShort("暂无可播放节目")
                        return@launch
                    }

                    val playlist = viewModel.createPlaylist(programList, albumDetail)
                    if (playlist.isEmpty()) {
                        ToastUtils.showShort("暂无可播放节目")
                        return@launch
                    }

                    val audioUrl = viewModel.getProgramAudioUrl(currentAlbumId, chapterId) ?: ""
                    if (audioUrl.isEmpty()) {
                        ToastUtils.showShort("获取播放地址失败")
                        return@launch
                    }

                    // Clamped because the built playlist may be shorter than programList.
                    val clampedIndex = chapterIndex.coerceIn(0, playlist.lastIndex)
                    val currentAudio = playlist[clampedIndex].copy(audioUrl = audioUrl)
                    val updatedPlaylist = playlist.toMutableList()
                    updatedPlaylist[clampedIndex] = currentAudio
                    audioPlayerManager.setPlaylist(updatedPlaylist, clampedIndex)
                    audioPlayerManager.play(currentAudio)
                }

                // History is written only when one of the branches above did not return early.
                viewModel.saveCurrentAlbumId(currentAlbumId)
                viewModel.savePlaybackRecord(currentAlbumId.toString(), chapterId.toString(), program.title)
                viewModel.addListenedAlbumId(currentAlbumId, chapterIndex)
            } catch (e: Exception) {
                // Any exception thrown while building or playing is shown to the user instead of
                // propagating.
                ToastUtils.showShort("播放失败: ${e.message}")
            }
        }
    }

    fun playNextWithUrlCheck() = playAdjacentWithUrlCheck(forward = true)

    fun playPreviousWithUrlCheck() = playAdjacentWithUrlCheck(forward = false)

    /**
     * Acts only on the first call before album data has been observed; it marks the data as
     * observed and then tries to play straight away in case the data is already loaded.
     */
    fun requestPlayWhenAlbumReady(albumId: Long) {
        if (viewModel.uiState.value.hasObservedAlbumData) return
        viewModel.markAlbumDataObserved()
        pendingPlayAlbumId = albumId
        tryPlayPendingAlbum()
    }

    /**
     * Drops the pending album so a later data update does not start it.
     */
    fun resetPendingPlayObservation() {
        pendingPlayAlbumId = null
    }
}
