/*
 * Backs the player detail screen by keeping the album session (album id, requested program,
 * chapter-end timer flag, last transition reason, observation flag) in one StateFlow, and album,
 * program, bookshelf, loading and recommendation results in LiveData. loadAlbum first shows cached
 * album and programs, then fetches both again in parallel on the IO dispatcher, drops results once
 * albumId has moved on, and caches fresh data. Every album detail passes through emitAlbumDetail,
 * which syncs albumId, triggers recommendations and notifies the playback engine. The chapter-end
 * timer turns on the player's pause-at-end-of-item and is cleared by transition, state and
 * progress callbacks. bindAudioPlayer must run before any player or playback call, because both
 * fields are lateinit.
 */
package cn.zalvatec.koudai.main.ui.player.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.veldelor.lib_base.AudioItem
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.config.api.ConfigRepository
import cn.zalvatec.koudai.main.ui.player.api.AlbumRepository
import cn.zalvatec.koudai.main.ui.qtfm.api.QtfmRepository
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import cn.zalvatec.koudai.main.utils.BookshelfStateManager
import cn.zalvatec.koudai.main.utils.PlaybackHistoryManager
import cn.zalvatec.tracker.Tracker
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayerDetailViewModel : ViewModel() {

    /**
     * Internal rather than private, so code in the same module outside this class can use these
     * repositories.
     */
    internal val qtfmRepository = QtfmRepository()
    internal val albumRepository = AlbumRepository()
    private val configRepository = ConfigRepository()
    /**
     * Set together with playback by bindAudioPlayer; reading either before then throws. Only some
     * methods guard with isInitialized.
     */
    private lateinit var audioPlayerManager: AudioPlayerManager
    private lateinit var playback: PlayerPlaybackEngine

    private val _albumDetail = MutableLiveData<QtfmChannelOnDemand?>()
    val albumDetail: LiveData<QtfmChannelOnDemand?> = _albumDetail

    private val _programList = MutableLiveData<List<QtfmProgram>?>()
    val programList: LiveData<List<QtfmProgram>?> = _programList

    /**
     * The list as loaded, before any sorting. toggleSortOrder always sorts from this copy, so
     * repeated toggles don't build on each other. loadAlbum empties it before each load.
     */
    private var originalProgramList: List<QtfmProgram> = emptyList()
    /**
     * Starts true, yet the loaded list is emitted in server order. The first toggle flips it to
     * false and emits a list sorted descending by id.
     */
    private var isAscendingOrder: Boolean = true

    private val _isAddedToBookshelf = MutableLiveData<Boolean>()
    val isAddedToBookshelf: LiveData<Boolean> = _isAddedToBookshelf

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    private val _guessLikeList = MutableLiveData<List<QtfmChannelOnDemand>?>()
    val guessLikeList: LiveData<List<QtfmChannelOnDemand>?> = _guessLikeList

    private val _isGuessLikeLoading = MutableLiveData<Boolean>()
    val isGuessLikeLoading: LiveData<Boolean> = _isGuessLikeLoading

    private val _guessLikeError = MutableLiveData<String?>()
    val guessLikeError: LiveData<String?> = _guessLikeError

    private val _uiState = MutableStateFlow(PlayerUiState())
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    /**
     * First is success; second is null on success and an error message on failure.
     */
    private val _bookshelfOperationResult = MutableLiveData<Pair<Boolean, String?>>()
    val bookshelfOperationResult: LiveData<Pair<Boolean, String?>> = _bookshelfOperationResult

    /**
     * Channel id of the last recommendation request; loadGuessLikeAlbums uses it to skip repeat
     * requests.
     */
    private var lastGuessLikeAlbumId: Long? = null
    private var guessLikeJob: Job? = null
    /**
     * Cancelled by each new loadAlbum call, so only the newest load keeps running.
     */
    private var loadAlbumJob: Job? = null

    val albumId: Long? get() = _uiState.value.albumId

    /**
     * Album recorded by the playback history, which can differ from albumId, the album this screen
     * shows.
     */
    val currentAlbumId: Long? get() = PlaybackHistoryManager.getCurrentAlbumId()

    val initialProgramId: Long? get() = _uiState.value.initialProgramId

    val sortOrder: Boolean get() = isAscendingOrder

    fun isChapterEndTimerMode(): Boolean = _uiState.value.isChapterEndTimerMode

    /**
     * Does nothing until bindAudioPlayer has run, so album data that arrives before binding never
     * reaches the engine.
     */
    private fun notifyAlbumDataUpdated() {
        if (::playback.isInitialized) {
            playback.onAlbumDataUpdated()
        }
    }

    /**
     * Syncs the session first, so albumId already matches the detail when observers and the engine
     * react to the new value. Setting LiveData.value requires the main thread.
     */
    private fun emitAlbumDetail(detail: QtfmChannelOnDemand) {
        syncAlbumSessionFromDetail(detail)
        _albumDetail.value = detail
        notifyAlbumDataUpdated()
    }

    // region 专辑会话 / Intent 状态

    fun applyLaunchIntent(albumId: Long?, initialProgramId: Long?) {
        _uiState.update {
            it.copy(albumId = albumId, initialProgramId = initialProgramId)
        }
    }

    fun updateAlbumId(albumId: Long?) {
        _uiState.update { it.copy(albumId = albumId) }
    }

    fun updateInitialProgramId(programId: Long?) {
        _uiState.update { it.copy(initialProgramId = programId) }
    }

    /**
     * A null detail is ignored, and any existing detail stays.
     */
    fun setAlbumDetailFromIntent(detail: QtfmChannelOnDemand?) {
        if (detail != null) {
            emitAlbumDetail(detail)
        }
    }

    /**
     * Example: loaded ids [3, 1, 2] with the flag true; the first call sets it false and emits [3,
     * 2, 1], and the next call emits [1, 2, 3].
     */
    fun toggleSortOrder(): List<QtfmProgram> {
        isAscendingOrder = !isAscendingOrder
        val newProgramList = if (isAscendingOrder) {
            originalProgramList.sortedBy { it.id }
        } else {
            originalProgramList.sortedByDescending { it.id }
        }
        _programList.value = newProgramList
        return newProgramList
    }

    // endregion

    // region 定时停止（听完本章）

    fun onMediaItemTransition(fromMediaId: String?, reason: Int) {
        // The reason is stored before the checks below, so onCurrentAudioChangedForChapterTimer
        // can read it when the new item arrives.
        _uiState.update { it.copy(lastMediaItemTransitionReason = reason) }
        // reason 1: the player moved on to the next item automatically
        if (reason == 1 && fromMediaId != null) {
            // Runs whether or not the chapter-end timer is on.
            savePreviousChapterCompletion(fromMediaId)
        }
        if (!_uiState.value.isChapterEndTimerMode) return
        // An automatic advance in timer mode means the chapter has finished. Clearing with pause
        // stops the next chapter. resetPauseAtEnd stays true, so there is no seek.
        if (reason == 1) {
            clearChapterEndTimerMode(pause = true)
        }
    }

    /**
     * In timer mode, a change of current item for any reason other than 1 (for example the user
     * picking a chapter) ends the timer. The reason is then set back to null so it isn't reused,
     * but only when timer mode is on.
     */
    fun onCurrentAudioChangedForChapterTimer() {
        if (!_uiState.value.isChapterEndTimerMode) return
        val reason = _uiState.value.lastMediaItemTransitionReason
        if (reason != 1) {
            clearChapterEndTimerMode()
        }
        setLastMediaItemTransitionReason(null)
    }

    /**
     * If playback has stopped within CHAPTER_END_EPSILON_MS of the end, the chapter counts as
     * finished. Example: duration 180000, position 179600 ≥ 179500, so the timer clears and seeks
     * to 179999 without calling pause, since playback has already stopped.
     */
    fun onPlayerStateNearChapterEnd(isPlaying: Boolean) {
        if (!_uiState.value.isChapterEndTimerMode || isPlaying) return
        val duration = audioPlayerManager.duration.value
        val pos = audioPlayerManager.currentPosition.value
        if (duration > 0 && pos >= duration - CHAPTER_END_EPSILON_MS) {
            clearChapterEndTimerMode(resetPauseAtEnd = false)
        }
    }

    /**
     * Same window as above, but driven by progress ticks while playing, so it also pauses.
     * Example: duration 60000, position 59600 ≥ 59500.
     */
    fun onProgressNearChapterEnd(position: Long) {
        if (!_uiState.value.isChapterEndTimerMode) return
        val duration = audioPlayerManager.duration.value
        if (duration > 0 && position >= duration - CHAPTER_END_EPSILON_MS) {
            clearChapterEndTimerMode(resetPauseAtEnd = false, pause = true)
        }
    }

    /**
     * Returns at once when timer mode is off, so none of the player calls below run; a
     * minute-based timer is then cancelled only by callers such as stopSleepTimer.
     */
    fun clearChapterEndTimerMode(
        resetPauseAtEnd: Boolean = true,
        pause: Boolean = false
    ) {
        if (!isChapterEndTimerMode()) return
        // The flag is cleared before touching the player.
        resetChapterEndTimerMode()
        if (!resetPauseAtEnd) {
            // Jump to the very end of the current chapter
            val duration = audioPlayerManager.duration.value
            if (duration > 0) {
                // Seeks to the last millisecond, so the item sits at its end. Example: duration 1
                // gives target 0.
                val seekTarget = (duration - 1).coerceAtLeast(0L)
                audioPlayerManager.seekTo(seekTarget)
            }
        }
        // Pause-at-end is switched off so later chapters play through.
        audioPlayerManager.setPauseAtEndOfMediaItems(false)
        audioPlayerManager.cancelSleepTimer()
        if (pause) {
            audioPlayerManager.pause()
        }
    }

    fun resetChapterEndTimerMode() {
        setChapterEndTimerMode(false)
    }

    fun setChapterEndTimerMode(enabled: Boolean) {
        _uiState.update { it.copy(isChapterEndTimerMode = enabled) }
    }

    fun setLastMediaItemTransitionReason(reason: Int?) {
        _uiState.update { it.copy(lastMediaItemTransitionReason = reason) }
    }

    /**
     * 设置“听完本章自动停止”
     */
    fun setTimerToChapterEnd() {
        // Requires a current item with a known duration and some time left to play; otherwise a
        // toast is shown and nothing changes.
        val currentAudio = audioPlayerManager.currentAudio.value
        if (currentAudio == null) {
            ToastUtils.showShort("当前没有播放音频")
            return
        }
        val pos = audioPlayerManager.currentPosition.value
        val duration = audioPlayerManager.duration.value
        // A position at or past the duration leaves nothing to wait for.
        if (duration <= 0 || pos >= duration) {
            ToastUtils.showShort("无法获取章节时长")
            return
        }
        // Any minute countdown is cancelled first, so only one timer mode is active at a time.
        audioPlayerManager.cancelSleepTimer()
        audioPlayerManager.setPauseAtEndOfMediaItems(true)
        _uiState.update { it.copy(isChapterEndTimerMode = true) }
    }

    /** 定时选项：分钟数开始倒计时；null 表示听完本章 */
    fun startSleepTimer(minutes: Int?) {
        // Null selects chapter-end mode. A minute value first leaves chapter-end mode, so the two
        // modes never overlap.
        if (minutes == null) return setTimerToChapterEnd()
        clearChapterEndTimerMode()
        audioPlayerManager.setSleepTimer(minutes)
    }

    fun startChapterEndTimer() = setTimerToChapterEnd()

    fun stopSleepTimer() {
        clearChapterEndTimerMode()
        audioPlayerManager.cancelSleepTimer()
    }

    fun trackEvent(action: String, params: Map<String, Any>) = Tracker.trackClick("player", action, params)

    /**
     * Chapter-end mode takes priority over any countdown text; with neither active, the default
     * label is shown.
     */
    fun sleepTimerDisplayText(): String {
        return if (_uiState.value.isChapterEndTimerMode) {
            "听完本章"
        } else {
            val remainingMs = audioPlayerManager.sleepTimerRemainingTime.value
            if (remainingMs != null && remainingMs > 0) {
                audioPlayerManager.getSleepTimerRemainingTimeText()
            } else {
                "定时"
            }
        }
    }

    // endregion

    // region 播放历史 / 书架

    fun savePlaybackInfo(
        albumId: Long,
        trackId: Long,
        position: Long,
        coverUrl: String? = null,
        title: String? = null
    ) {
        PlaybackHistoryManager.savePlaybackInfo(
            albumId,
            trackId,
            position,
            coverUrl,
            title
        )
    }

    /**
     * Marks the chapter the player just left as finished, at 99% of its length. Program duration
     * is in seconds. Example: 300 s gives 300 × 1000 × 0.99 = 297000 ms. The lookup goes by id, so
     * a sorted display list still matches. Playback info is saved only if the item is still in the
     * player's playlist.
     */
    private fun savePreviousChapterCompletion(previousChapterId: String) {
        val currentAlbumId = albumId ?: return
        val chapterId = previousChapterId.toLongOrNull() ?: return
        val previousChapter = programList.value?.find { it.id == chapterId }
        if (previousChapter != null && previousChapter.duration > 0) {
            val completedPosition = (previousChapter.duration * 1000L * 0.99).toLong()
            PlaybackHistoryManager.markChapterCompleted(
                currentAlbumId,
                chapterId,
                completedPosition
            )
            val previousAudioItem = audioPlayerManager.playlist.value.find { it.id == previousChapterId }
            if (previousAudioItem != null) {
                savePlaybackInfo(
                    currentAlbumId,
                    chapterId,
                    completedPosition,
                    previousAudioItem.coverUrl,
                    previousAudioItem.title
                )
            }
        }
    }

    fun addListenedAlbumId(albumId: Long, chapterIndex: Int) {
        PlaybackHistoryManager.addListenedAlbumId(albumId, chapterIndex)
    }

    /**
     * Only an explicit true counts as added; null or false show not-added. On error, the flag
     * becomes false, but BookshelfStateManager is not updated.
     */
    fun checkBookshelfStatus(albumId: Long) {
        viewModelScope.launch {
            try {
                val status = withContext(Dispatchers.IO) {
                    fetchBookshelfStatus(albumId)
                }
                // Compared with true because the fetched status can be null.
                val isAdded = status == true
                _isAddedToBookshelf.value = isAdded
                BookshelfStateManager.updateBookshelfState(albumId, isAdded)
            } catch (e: Exception) {
                LogCatUtils.e("PlayerDetailViewModel", "checkBookshelfStatus error", e)
                _isAddedToBookshelf.value = false
            }
        }
    }

    /**
     * On failure, _isAddedToBookshelf keeps its old value; only the result pair reports the error.
     */
    fun addToBookshelf(albumId: Long) {
        viewModelScope.launch {
            try {
                val success = withContext(Dispatchers.IO) {
                    albumRepository.addToBookshelf(albumId.toString())
                }
                if (success) {
                    _isAddedToBookshelf.value = true
                    BookshelfStateManager.updateBookshelfState(albumId, true)
                    _bookshelfOperationResult.value = Pair(true, null)
                } else {
                    _bookshelfOperationResult.value = Pair(false, "加入书架失败，请稍后重试")
                }
            } catch (e: Exception) {
                LogCatUtils.e("PlayerDetailViewModel", "addToBookshelf error", e)
                _bookshelfOperationResult.value = Pair(false, "加入书架失败: ${e.message}")
            }
        }
    }

    /**
     * Mirrors addToBookshelf: state changes only on success, and failures are reported through the
     * result pair.
     */
    fun removeFromBookshelf(albumId: Long) {
        viewModelScope.launch {
            try {
                val success = withContext(Dispatchers.IO) {
                    removeFromBookshelfSuccess(albumRepository, albumId)
                }
                if (success) {
                    _isAddedToBookshelf.value = false
                    BookshelfStateManager.updateBookshelfState(albumId, false)
                    _bookshelfOperationResult.value = Pair(true, null)
                } else {
                    _bookshelfOperationResult.value = Pair(false, "移除失败，请稍后重试")
                }
            } catch (e: Exception) {
                LogCatUtils.e("PlayerDetailViewModel", "removeFromBookshelf error", e)
                _bookshelfOperationResult.value = Pair(false, "移除失败: ${e.message}")
            }
        }
    }

    fun saveCurrentAlbumId(albumId: Long) {
        SharedPreferencesUtil.putLong("current_album_id", albumId)
    }

    fun savePlaybackRecord(albumId: String, chapterId: String, chapterTitle: String) {
        PlaybackHistoryManager.savePlaybackRecord(albumId, chapterId, chapterTitle)
    }

    // endregion

    // region 专辑 / 节目加载

    fun loadAlbum(albumId: Long) {
        // Both lists are cleared synchronously before the coroutine starts, so the previous
        // album's programs disappear at once.
        originalProgramList = emptyList()
        _programList.value = emptyList()
        loadAlbumJob?.cancel()
        loadAlbumJob = viewModelScope.launch {
            // A newer album request replaced this one
            fun isStale(requestedAlbumId: Long): Boolean {
                val current = this@PlayerDetailViewModel.albumId
                return current == null || requestedAlbumId != current
            }

            _isLoading.value = true
            _errorMessage.value = null

            // Cache is read off the main thread; either part of the pair may be null.
            val (cachedAlbum, cachedPrograms) = withContext(Dispatchers.IO) {
                loadAlbumCache(albumId)
            }
            // Staleness is checked again after each suspension, since albumId may change while
            // waiting.
            if (isStale(albumId)) return@launch

            // The cached detail is shown first. Cached programs replace the list only when
            // non-empty.
            cachedAlbum?.let { emitAlbumDetail(it) }
            if (!cachedPrograms.isNullOrEmpty()) {
                originalProgramList = cachedPrograms
                _programList.value = cachedPrograms
                notifyAlbumDataUpdated()
            }

            try {
                // Both requests run in parallel. An exception from either reaches the catch below
                // after await.
                val albumDeferred = async(Dispatchers.IO) { fetchAlbumDetail(albumId) }
                val programsDeferred = async(Dispatchers.IO) { fetchProgramList(albumId) }
                val album = albumDeferred.await()
                val programs = programsDeferred.await()

                if (isStale(albumId)) return@launch
                // On a missing album or an empty program list, any cached data already shown stays
                // on screen along with the error.
                if (album == null) {
                    _errorMessage.value = "加载专辑信息失败"
                    _isLoading.value = false
                    return@launch
                }
                if (programs.isNullOrEmpty()) {
                    _errorMessage.value = "专辑暂无节目"
                    _isLoading.value = false
                    return@launch
                }

                // The list is set before emitAlbumDetail, so the engine notification sees the new
                // programs.
                originalProgramList = programs
                _programList.value = programs
                emitAlbumDetail(album)
                // The cache is written before loading is cleared.
                withContext(Dispatchers.IO) {
                    saveAlbumCache(albumId, album, programs)
                }
                _isLoading.value = false

                // The bookshelf status is queried only for a logged-in user; otherwise it is set
                // to false directly.
                if (UserManager.isLoggedIn_2()) {
                    checkBookshelfStatus(albumId)
                } else {
                    _isAddedToBookshelf.value = false
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LogCatUtils.e("PlayerDetailViewModel", "loadAlbum error", e)
                _errorMessage.value = "加载专辑失败: ${e.message}"
                _isLoading.value = false
            }
        }
    }

    /**
     * An intent album is shown first, which also makes albumId follow its id, so the load below
     * uses that id.
     */
    fun prepareInitData(albumFromIntent: QtfmChannelOnDemand?) {
        if (albumFromIntent != null) {
            setAlbumDetailFromIntent(albumFromIntent)
        }
        albumId?.let { loadAlbum(it) }
    }

    /**
     * The program id is always recorded. A different album resets observation and returns
     * AlbumChanged without loading anything. The same album with a program other than the current
     * item is played at once when detail and programs are both present; otherwise play waits for
     * album data. All other cases return NoChange.
     */
    fun handleNewIntent(newAlbumId: Long?, newProgramId: Long?): PlayerNewIntentOutcome {
        updateInitialProgramId(newProgramId)
        if (newAlbumId != null && newAlbumId != albumId) {
            resetAlbumDataObservation()
            updateAlbumId(newAlbumId)
            return PlayerNewIntentOutcome.AlbumChanged
        }

        if (newProgramId != null && albumId != null) {
            val currentAudio = audioPlayerManager.currentAudio.value
            if (currentAudio?.id != newProgramId.toString()) {
                val cachedAlbum = albumDetail.value
                val cachedPrograms = programList.value
                if (cachedAlbum != null && !cachedPrograms.isNullOrEmpty()) {
                    playback.playAlbum(albumId!!, cachedAlbum, cachedPrograms)
                } else {
                    resetAlbumDataObservation()
                    playback.requestPlayWhenAlbumReady(albumId!!)
                }
                return PlayerNewIntentOutcome.ProgramHandled
            }
        }

        return PlayerNewIntentOutcome.NoChange
    }

    // endregion

    // region 猜你喜欢

    fun loadGuessLikeAlbums(channelId: Long) {
        // Same channel: the call is skipped if results exist or a request is running. Otherwise
        // the previous job is cancelled and a new one starts.
        if (lastGuessLikeAlbumId == channelId) {
            val hasData = _guessLikeList.value?.isNotEmpty() == true
            val active = guessLikeJob?.isActive == true
            if (hasData || active) return
        }
        lastGuessLikeAlbumId = channelId

        guessLikeJob?.cancel()
        guessLikeJob = viewModelScope.launch {
            _isGuessLikeLoading.value = true
            _guessLikeError.value = null
            try {
                try {
                    val result = withContext(Dispatchers.IO) { fetchGuessLikeAlbums(channelId) }
                    // The current channel is removed by comparing ids as strings. Example:
                    // channelId 42 drops the item with id 42. The list left after filtering may be
                    // empty, and that does not trigger the fallback.
                    if (result != null && result.isNotEmpty()) {
                        _guessLikeList.value = result
                            .filter { it.id.toString() != channelId.toString() }
                        _guessLikeError.value = null
                    } else {
                        // A null or empty result falls back to hot content.
                        loadGuessLikeAlbumsFallback(channelId)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    LogCatUtils.e("PlayerDetailViewModel", "loadGuessLikeAlbums error", e)
                    loadGuessLikeAlbumsFallback(channelId)
                }
            } finally {
                // Loading is cleared even when the job is cancelled or the fallback fails.
                _isGuessLikeLoading.value = false
            }
        }
    }

    // endregion

    // region 播放 / 导航

    fun playChapter(chapterId: Long) {
        playback.playChapter(chapterId)
    }

    fun playNextWithUrlCheck() {
        playback.playNextWithUrlCheck()
    }

    fun playPreviousWithUrlCheck() {
        playback.playPreviousWithUrlCheck()
    }

    /**
     * Clears the observed flag and, once bound, the engine's pending-play observation, so the next
     * album data is treated as new.
     */
    fun resetAlbumDataObservation() {
        _uiState.update { it.copy(hasObservedAlbumData = false) }
        if (::playback.isInitialized) {
            playback.resetPendingPlayObservation()
        }
    }

    fun markAlbumDataObserved() {
        _uiState.update { it.copy(hasObservedAlbumData = true) }
    }

    /**
     * Example: albumId 7, history album 7, a current item, no initial program, player paused: the
     * result is RESUME_IF_PAUSED. With no current item, or with an initial program that differs
     * from the current item, the result is OBSERVE_AND_PLAY. A different album also gives
     * OBSERVE_AND_PLAY. NONE is returned when albumId is null or no player is bound.
     */
    fun resolveInitPlaybackAction(): PlayerInitPlaybackAction {
        val currentAlbumId = albumId ?: return PlayerInitPlaybackAction.NONE
        if (!::audioPlayerManager.isInitialized) return PlayerInitPlaybackAction.NONE
        val currentAudio = audioPlayerManager.currentAudio.value
        val playerState = audioPlayerManager.playerState.value
        val lastAlbumId = PlaybackHistoryManager.getCurrentAlbumId()
        val hasCurrentAudio = currentAudio != null
        // A null history album never counts as the same album.
        val isSameAlbum = lastAlbumId != null && lastAlbumId == currentAlbumId
        val needsProgramSwitch = initialProgramId != null &&
            currentAudio?.id != initialProgramId.toString()
        return when {
            !hasCurrentAudio -> PlayerInitPlaybackAction.OBSERVE_AND_PLAY
            needsProgramSwitch -> PlayerInitPlaybackAction.OBSERVE_AND_PLAY
            isSameAlbum -> if (playerState != PlayerState.PLAYING) {
                PlayerInitPlaybackAction.RESUME_IF_PAUSED
            } else {
                PlayerInitPlaybackAction.NONE
            }
            else -> PlayerInitPlaybackAction.OBSERVE_AND_PLAY
        }
    }

    /**
     * Does nothing when albumId is null; OBSERVE_AND_PLAY defers play to the engine until album
     * data is ready.
     */
    fun executeInitPlaybackAction(action: PlayerInitPlaybackAction) {
        val currentAlbumId = albumId ?: return
        when (action) {
            PlayerInitPlaybackAction.OBSERVE_AND_PLAY ->
                playback.requestPlayWhenAlbumReady(currentAlbumId)
            PlayerInitPlaybackAction.RESUME_IF_PAUSED ->
                audioPlayerManager.play()
            PlayerInitPlaybackAction.NONE -> Unit
        }
    }

    // endregion

    // region 工具函数

    private fun syncAlbumSessionFromDetail(detail: QtfmChannelOnDemand) {
        val channelId = detail.id
        if (albumId == null || channelId != albumId) {
            updateAlbumId(channelId)
        }
        loadGuessLikeAlbums(channelId)
    }

    /**
     * Picks up to 10 random hot-content ids and fetches them in one batch. It keeps only ids found
     * in the batch map, keyed by the id as a string, then shuffles again and removes the current
     * channel. Example: 25 hot ids give 10 picks, and 8 found gives 8 shown, or 7 if the channel
     * is among them. A null list or batch shows a retry message.
     */
    private suspend fun loadGuessLikeAlbumsFallback(channelId: Long) {
        try {
            val hotContent = withContext(Dispatchers.IO) {
                configRepository.getHotContent()
            }
            if (hotContent == null) {
                _guessLikeList.value = emptyList()
                _guessLikeError.value = "暂无推荐，点击重试"
                return
            }
            val shuffled = hotContent.shuffled().take(10)
            val batch = withContext(Dispatchers.IO) {
                fetchBatchChannelOnDemands(shuffled)
            }
            if (batch != null) {
                val validResults = shuffled.mapNotNull { id -> batch[id.toString()] }
                _guessLikeList.value = validResults
                    .shuffled()
                    .filter { it.id.toString() != channelId.toString() }
                _guessLikeError.value = null
            } else {
                _guessLikeList.value = emptyList()
                _guessLikeError.value = "暂无推荐，点击重试"
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            LogCatUtils.e("PlayerDetailViewModel", "loadGuessLikeAlbumsFallback error", e)
            _guessLikeList.value = emptyList()
            _guessLikeError.value = "加载失败: ${e.message}"
        }
    }

    /**
     * Throws if bindAudioPlayer has not run.
     */
    fun audioPlayer(): AudioPlayerManager = audioPlayerManager

    /**
     * Each call creates a new engine that holds this ViewModel and its scope; the old engine is
     * dropped.
     */
    fun bindAudioPlayer(manager: AudioPlayerManager) {
        audioPlayerManager = manager
        playback = PlayerPlaybackEngine(viewModelScope, this, manager)
    }

    /**
     * Priority order: the requested program's index, then the saved record's chapter, then the
     * history's last chapter index, then 0; the result is clamped to the list. Example: 20
     * programs, no match, lastChapterIndex 25 gives 19. An empty list gives 0.
     */
    fun resolveStartIndex(
        albumId: Long,
        programs: List<QtfmProgram>,
        initialProgramId: Long?
    ): Int {
        if (programs.isEmpty()) return 0
        val initialIndex = initialProgramId?.let { programId ->
            programs.indexOfFirst { it.id == programId }.takeIf { it >= 0 }
        }
        val record = PlaybackHistoryManager.getPlaybackRecord(albumId.toString())
        val recordIndex = record?.chapterId?.let { chapterId ->
            programs.indexOfFirst { it.id.toString() == chapterId }.takeIf { it >= 0 }
        }
        val index = initialIndex ?: recordIndex ?: (PlaybackHistoryManager.lastChapterIndex(albumId) ?: 0)
        return index.coerceIn(0, programs.lastIndex)
    }

    /**
     * Cover falls back from large to medium to small thumb. The artist is the first podcaster's
     * nickname. Each item starts with an empty audioUrl, and its duration goes from seconds to
     * milliseconds. Example: 95 gives 95000.
     */
    fun createPlaylist(
        programs: List<QtfmProgram>,
        albumDetail: QtfmChannelOnDemand
    ): List<AudioItem> {
        val coverThumbs = albumDetail.thumbs
        val cover = coverThumbs?.largeThumb ?: coverThumbs?.mediumThumb ?: coverThumbs?.smallThumb
        val podcaster = albumDetail.podcasters.firstOrNull()
        val takeBroadcast = podcaster?.nickname
        return programs.map { p ->
            val durationMs = p.duration * 1000L
            AudioItem(
                id = p.id.toString(),
                title = p.title,
                artist = takeBroadcast,
                coverUrl = cover,
                audioUrl = "",
                duration = durationMs,
                albumId = albumDetail.id.toString(),
                trackNumber = null
            )
        }
    }

    suspend fun getProgramAudioUrl(
        channelId: Long,
        programId: Long,
        format: String? = null,
        type: String? = null
    ): String? {
        // Runs on the IO dispatcher; a null format or type is passed through unchanged.
        return withContext(Dispatchers.IO) {
            qtfmRepository.getProgramAudioUrl(channelId, programId, format, type)
        }
    }

    // endregion

    companion object {
        /**
         * Window before the end of an item in which playback counts as having reached the chapter
         * end.
         */
        const val CHAPTER_END_EPSILON_MS = 500L
    }
}
