/*
 * Wraps one ExoPlayer in a process-wide singleton and republishes its state as Kotlin flows:
 * current item, player state, last error, mode, playlist, position, duration, speed and
 * sleep-timer remaining time. Commands such as play, next and setPlaylist drive ExoPlayer. The
 * listeners registered in setupPlayer write the results back into the flows, so most flows change
 * when the player reports, not when a command is issued. Delayed work (the 500 ms position poll,
 * the 2 s auto-resume check, the sleep timer and its 1 s countdown) is posted on one main-looper
 * Handler, so those runnables run one at a time on the main thread. setPlaylist builds the
 * media-id map that updateCurrentAudio needs to turn ExoPlayer's current item back into an
 * AudioItem.
 */
package cn.veldelor.lib_base

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import cn.veldelor.lib_base.utils.LogCatUtils
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The private constructor means instances come only from getInstance, which keeps at most one live
 * manager until release clears it.
 */
class AudioPlayerManager private constructor(context: Context) {

    /**
     * Keeps the application context. The ExoPlayer initializer below uses the constructor
     * parameter, which getInstance already passes as applicationContext.
     */
    private val context: Context = context.applicationContext

    // ExoPlayer 实例
    val exoPlayer: ExoPlayer = ExoPlayer.Builder(context).build()

    // 媒体 ID 到音频项的映射
    private val audioItemMap = mutableMapOf<String, AudioItem>()

    // 当前播放的音频
    private val _currentAudio = MutableStateFlow<AudioItem?>(null)
    /**
     * Set directly by play(audio), setPlaylist and stop, and by updateCurrentAudio after seeks and
     * item transitions. It can therefore change before ExoPlayer's own callbacks arrive.
     */
    val currentAudio: StateFlow<AudioItem?> = _currentAudio.asStateFlow()

    // 播放状态（基于 Player.STATE_*）
    private val _playerState = MutableStateFlow(PlayerState.IDLE)
    /**
     * PLAYING and PAUSED come from onIsPlayingChanged, ERROR from onPlayerError, and the rest from
     * onPlaybackStateChanged. The value shows whichever of these callbacks wrote last.
     */
    val playerState: StateFlow<PlayerState> = _playerState.asStateFlow()

    // 最近一次播放器错误
    private val _lastError = MutableStateFlow<PlaybackErrorInfo?>(null)
    /**
     * Cleared to null as soon as playback starts again, so a non-null value means the last error
     * has not been followed by successful playback.
     */
    val lastError: StateFlow<PlaybackErrorInfo?> = _lastError.asStateFlow()

    // 播放模式
    private val _playMode = MutableStateFlow(PlayMode.SEQUENCE)
    val playMode: StateFlow<PlayMode> = _playMode.asStateFlow()

    // 当前播放列表
    private val _playlist = MutableStateFlow<List<AudioItem>>(emptyList())
    val playlist: StateFlow<List<AudioItem>> = _playlist.asStateFlow()

    // 当前播放位置（毫秒）
    private val _currentPosition = MutableStateFlow(0L)
    /**
     * Refreshed every 500 ms while playing, and once on pause, seek discontinuity and end of
     * playback; between refreshes it lags the real position.
     */
    val currentPosition: StateFlow<Long> = _currentPosition.asStateFlow()

    // 音频总时长（毫秒）
    private val _duration = MutableStateFlow(0L)
    /**
     * Copied from ExoPlayer, which reports an unset negative value until the item's length is
     * known.
     */
    val duration: StateFlow<Long> = _duration.asStateFlow()

    // -------- MediaItem 切换事件 --------
    data class MediaItemTransitionEvent(
        val fromMediaId: String?,
        val toMediaId: String?,
        val reason: Int
    )

    /**
     * No replay and a one-slot buffer with DROP_OLDEST means tryEmit never fails. An event is lost
     * if nobody is collecting, and a slow collector only sees the newest pending event.
     */
    private val _mediaItemTransitionFlow = MutableSharedFlow<MediaItemTransitionEvent>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val mediaItemTransitionFlow: SharedFlow<MediaItemTransitionEvent> =
        _mediaItemTransitionFlow.asSharedFlow()

    // 播放速度（0.25x - 3.0x）
    private val _playbackSpeed = MutableStateFlow(1.0f)
    val playbackSpeed: StateFlow<Float> = _playbackSpeed.asStateFlow()

    // 位置更新Runnable
    private var positionUpdateRunnable: Runnable? = null

    // 自动恢复播放任务（用于后台/息屏后若被系统暂停则尝试恢复）
    private var autoResumeRunnable: Runnable? = null
    /**
     * Set true by pause and stop, set false by play and whenever playback actually starts. The
     * auto-resume runnable checks it both when it is scheduled and when it runs.
     */
    private var isUserPaused: Boolean = false

    private val handler = Handler(Looper.getMainLooper())

    // 定时器相关（以剩余时间为主状态，自动为 null 表示未设置/结束）
    private val _sleepTimerRemainingTime = MutableStateFlow<Long?>(null)
    /**
     * Null means no timer. A positive value is the remaining milliseconds. 0 means the countdown
     * ran out and the stop runnable has not yet cleared it. For example, a 1-minute timer goes
     * 60000, 59000, … 0, then null.
     */
    val sleepTimerRemainingTime: StateFlow<Long?> = _sleepTimerRemainingTime.asStateFlow()
    private var sleepTimerRunnable: Runnable? = null
    private var countdownRunnable: Runnable? = null

    // 定时器结束后的回调
    var onSleepTimerFinished: (() -> Unit)? = null

    // 当前播放的索引
    private var currentIndex = -1

    /**
     * Listeners and player settings are installed once per instance, before any caller can issue
     * commands.
     */
    init {
        setupPlayer()
    }

    /**
     * Sets music/media audio attributes with ExoPlayer handling audio focus itself, keeps the CPU
     * awake during playback, applies 1.0x speed, then adds two listeners that feed the flows.
     */
    private fun setupPlayer() {
        // 设置播放属性
        exoPlayer.setAudioAttributes(
            androidx.media3.common.AudioAttributes.Builder()
                .setContentType(androidx.media3.common.C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(androidx.media3.common.C.USAGE_MEDIA)
                .build(),
            /* handleAudioFocus = */ true
        )

        // 设置唤醒模式
        // WAKE_MODE_LOCAL: 播放时保持 CPU 唤醒
        exoPlayer.setWakeMode(androidx.media3.common.C.WAKE_MODE_LOCAL)

        // 设置默认播放速度
        exoPlayer.playbackParameters = PlaybackParameters(DEFAULT_SPEED)

        // 添加播放状态监听
        exoPlayer.addListener(object : Player.Listener {
            // Only the log text and the flow mapping happen here. Auto-advance after the end is
            // delegated to handlePlaybackEnded.
            override fun onPlaybackStateChanged(playbackState: Int) {
                LogCatUtils.d(
                    TAG,
                    "onPlaybackStateChanged: " + when (playbackState) {
                        Player.STATE_IDLE -> "IDLE"
                        Player.STATE_BUFFERING -> "BUFFERING"
                        Player.STATE_READY -> "READY"
                        Player.STATE_ENDED -> "ENDED"
                        else -> "UNKNOWN($playbackState)"
                    } + " (息屏/后台排查)"
                )
                _playerState.value = when (playbackState) {
                    Player.STATE_IDLE -> PlayerState.IDLE
                    Player.STATE_BUFFERING -> PlayerState.BUFFERING
                    // Duration is read on READY because that is the first state in which ExoPlayer
                    // knows the item's length.
                    Player.STATE_READY -> {
                        // 更新总时长
                        _duration.value = exoPlayer.duration
                        PlayerState.READY
                    }

                    // The final updatePosition records the end position before the state flips to
                    // ENDED.
                    Player.STATE_ENDED -> {
                        // 确保最终位置记录一次
                        updatePosition()
                        // 未启用“播完暂停”时，按播放模式处理下一步
                        if (!exoPlayer.pauseAtEndOfMediaItems) {
                            // When pause-at-end is enabled, ExoPlayer holds at the item's end and
                            // the manager does not advance. Otherwise the play mode picks the next
                            // step.
                            handlePlaybackEnded()
                        }
                        PlayerState.ENDED
                    }

                    else -> PlayerState.IDLE
                }
            }

            // isPlaying also drops to false during buffering stalls and focus loss, not only on
            // explicit pause, which is why the auto-resume logic below exists.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    LogCatUtils.d(TAG, "onIsPlayingChanged: true -> PLAYING (息屏/后台排查)")
                    // A successful start clears the previous error and restarts the 500 ms
                    // position loop.
                    _lastError.value = null
                    _playerState.value = PlayerState.PLAYING
                    // 开始位置更新
                    startPositionUpdate()
                    // 一旦播放恢复，取消任一待执行的自动恢复任务
                    isUserPaused = false
                    // Playback is running again, so any pending auto-resume attempt is cancelled.
                    autoResumeRunnable?.let { handler.removeCallbacks(it) }
                    autoResumeRunnable = null
                } else {
                    // 停止时也更新一次当前位置，避免 UI 停留在之前的进度
                    updatePosition()
                    LogCatUtils.d(
                        TAG,
                        "onIsPlayingChanged: false -> PAUSED, isUserPaused=$isUserPaused, currentAudio=${_currentAudio.value?.id} (息屏/后台排查)"
                    )
                    // 非缓冲状态时才设置为暂停
                    if (_playerState.value != PlayerState.BUFFERING) {
                        // A buffering stall also reports isPlaying false, and this check keeps
                        // BUFFERING visible instead of showing PAUSED.
                        _playerState.value = PlayerState.PAUSED
                    }
                    // 停止位置更新
                    stopPositionUpdate()

                    // 如果不是用户显式暂停，且本来应该在播放（playWhenReady），尝试延迟自动恢复以覆盖息屏/被系统暂停的场景
                    if (!isUserPaused && _currentAudio.value != null && exoPlayer.playWhenReady) {
                        // 取消已有的 autoResume 任务（若有）
                        autoResumeRunnable?.let { handler.removeCallbacks(it) }
                        // Scheduled only when playback stopped without pause/stop, an item is
                        // current and playWhenReady is still true, meaning ExoPlayer wants to play
                        // but is not playing. Any earlier pending attempt is removed first, so at
                        // most one is queued.
                        autoResumeRunnable = Runnable {
                            // 如果当前位置非常接近 duration，则认为真实播放早已完成，不要自动恢复以避免从 0 开始播放
                            val pos = exoPlayer.currentPosition
                            val dur = exoPlayer.duration
                            // The 1 s end window: with dur 180000 and pos 179500, 179500 >=
                            // 179000, so willResume is false. An unset (non-positive) duration
                            // skips the test, and willResume stays true.
                            val willResume = !(dur > 0 && pos >= (dur - 1000))
                            LogCatUtils.d(
                                TAG,
                                "autoResume runnable: isPlaying=${exoPlayer.isPlaying}, isUserPaused=$isUserPaused, playWhenReady=${exoPlayer.playWhenReady}, pos=$pos, duration=$dur, willResume=$willResume (息屏/后台排查)"
                            )
                            // Conditions are re-checked at run time because during the 2 s delay
                            // the user may have paused, playback may have resumed, or the item may
                            // have been stopped.
                            if (!exoPlayer.isPlaying && !isUserPaused && _currentAudio.value != null && exoPlayer.playWhenReady) {
                                if (willResume) {
                                    LogCatUtils.d(TAG, "autoResume: calling exoPlayer.play() (息屏/后台排查)")
                                    exoPlayer.play()
                                } else {
                                    LogCatUtils.d(TAG, "autoResume: skip resume (near end or invalid duration) (息屏/后台排查)")
                                }
                            }
                        }
                        // 延迟 2 秒后尝试恢复
                        handler.postDelayed(autoResumeRunnable!!, 2000)
                        LogCatUtils.d(
                            TAG,
                            "autoResume scheduled in 2000ms (息屏/后台排查)"
                        )
                    }
                }
            }

            // Errors are stored with ExoPlayer's code name and a message that falls back to an
            // empty string when null, then the state becomes ERROR.
            override fun onPlayerError(error: PlaybackException) {
                LogCatUtils.e(TAG, "onPlayerError: ${error.message} (息屏/后台排查)", error)
                _lastError.value = PlaybackErrorInfo(error.errorCodeName, error.message ?: "")
                _playerState.value = PlayerState.ERROR
            }

            override fun onMediaItemTransition(mediaItem: androidx.media3.common.MediaItem?, reason: Int) {
                // 发出 MediaItem 切换事件
                val fromId = _currentAudio.value?.id
                val toId = mediaItem?.mediaId
                // fromId is read before updateCurrentAudio replaces the current item, so the event
                // carries the old and new ids in order.
                _mediaItemTransitionFlow.tryEmit(MediaItemTransitionEvent(fromId, toId, reason))
                updateCurrentAudio()
            }
        })

        // 监听位置跳变，及时更新进度
        exoPlayer.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo,
                newPosition: Player.PositionInfo,
                reason: Int
            ) {
                // Seeks, wraps and auto-transitions refresh position immediately instead of
                // waiting up to 500 ms for the poll.
                updatePosition()
            }
        })
    }

    /**
     * 播放音频
     */
    fun play(audio: AudioItem) {
        // Lookup is by id. A known item seeks within the existing ExoPlayer playlist without
        // rebuilding it.
        val index = _playlist.value.indexOfFirst { it.id == audio.id }
        if (index >= 0) {
            currentIndex = index
            exoPlayer.seekTo(index, 0)
        } else {
            // 如果不在播放列表中，添加到播放列表
            val newPlaylist = _playlist.value + audio
            // An unknown item is appended and the whole playlist is reloaded through setPlaylist.
            // For example, 3 items plus a new one become 4 items starting at index 3.
            setPlaylist(newPlaylist, newPlaylist.size - 1)
        }
        _currentAudio.value = audio
        // prepare is needed after stop or on first use, when the player is idle; the same call
        // sits on the path for an already-prepared player too.
        exoPlayer.prepare()
        exoPlayer.play()
    }

    /**
     * 播放/暂停
     */
    fun togglePlayPause() {
        // isPlaying is false while buffering, so toggling during a stall calls play() rather than
        // pause().
        if (exoPlayer.isPlaying) {
            pause()
        } else {
            play()
        }
    }

    /**
     * 播放
     */
    fun play() {
        // 明确标记为用户手动触发的播放，取消任何待执行的自动恢复任务
        isUserPaused = false
        autoResumeRunnable?.let { handler.removeCallbacks(it) }
        autoResumeRunnable = null

        // 若已结束或接近末尾，从当前列表索引的起始位置重新播放（索引无效时回到当前条目开头）
        val pos = exoPlayer.currentPosition
        val dur = exoPlayer.duration
        // Same 1 s window as auto-resume: with dur 60000, any pos at or past 59000 restarts the
        // item.
        val nearEnd = dur > 0 && pos >= (dur - 1000)
        if (_playerState.value == PlayerState.ENDED || nearEnd) {
            val count = _playlist.value.size
            // currentIndex is -1 after stop. An out-of-range value falls back to seeking to 0
            // within the current item.
            if (currentIndex in 0 until count) {
                exoPlayer.seekTo(currentIndex, 0)
            } else {
                exoPlayer.seekTo(0)
            }
        }

        exoPlayer.play()
    }

    /**
     * 暂停
     */
    fun pause() {
        // 标记为用户手动暂停
        LogCatUtils.d(TAG, "pause() called -> isUserPaused=true (息屏/后台排查)")
        // Marking the pause as user-made stops onIsPlayingChanged from scheduling an auto-resume
        // for it.
        isUserPaused = true
        exoPlayer.pause()
    }

    /**
     * 停止
     */
    fun stop() {
        // 同样标记为用户主动停止，取消自动恢复任务
        isUserPaused = true
        // Besides stopping, this drops the current item and index to -1 and halts the position
        // loop. The playlist flow and media-id map are left as they are.
        autoResumeRunnable?.let { handler.removeCallbacks(it) }
        autoResumeRunnable = null
        exoPlayer.stop()
        _currentAudio.value = null
        currentIndex = -1
        stopPositionUpdate()
    }

    /**
     * 释放资源
     */
    fun release() {
        // stop() runs before exoPlayer.release() because it still calls into the player. Clearing
        // INSTANCE makes the next getInstance build a fresh manager, and this one must not be used
        // again.
        stopPositionUpdate()
        cancelSleepTimer()
        stop()
        exoPlayer.release()
        audioItemMap.clear()
        INSTANCE = null
    }

    /**
     * 下一首
     */
    fun next() {
        // hasNext decides per mode, so a call with nothing to advance to returns without touching
        // the player.
        if (!hasNext()) return

        when (_playMode.value) {
            PlayMode.SEQUENCE -> {
                exoPlayer.seekToNextMediaItem()
            }

            PlayMode.LOOP -> {
                // 单曲循环：重新播放当前
                exoPlayer.seekTo(currentIndex, 0)
            }

            PlayMode.LIST_LOOP -> {
                // This wraps to the first item only when ExoPlayer reports no next item.
                if (exoPlayer.hasNextMediaItem()) {
                    exoPlayer.seekToNextMediaItem()
                } else {
                    // 列表循环：播放第一首
                    exoPlayer.seekTo(0, 0)
                }
            }

            // SHUFFLE picks any index uniformly, possibly the current one. The hasNext() guard
            // means it never runs on an empty playlist.
            PlayMode.SHUFFLE -> {
                // 随机播放
                val randomIndex = (0 until _playlist.value.size).random()
                exoPlayer.seekTo(randomIndex, 0)
            }
        }
        // Called right after the seek so currentAudio and currentIndex follow the new item without
        // waiting for the transition callback, which calls it again.
        updateCurrentAudio()
    }

    /**
     * 上一首
     */
    fun previous() {
        // In LOOP and LIST_LOOP hasPrevious is always true, and the actual move is left to
        // ExoPlayer's previous-item rules.
        if (!hasPrevious()) return

        exoPlayer.seekToPreviousMediaItem()
        updateCurrentAudio()
    }

    /**
     * 快进
     */
    fun fastForward(seconds: Int = 15) {
        // The jump is capped at the duration. For example, pos 170000 plus 15 s gives 185000,
        // which becomes 180000 for a 180000 ms item.
        val newPosition = (exoPlayer.currentPosition + seconds * 1000L)
            .coerceAtMost(exoPlayer.duration)
        exoPlayer.seekTo(newPosition)
    }

    /**
     * 快退
     */
    fun rewind(seconds: Int = 15) {
        // The jump is floored at 0. For example, pos 5000 minus 15 s gives -10000, which becomes
        // 0.
        val newPosition = (exoPlayer.currentPosition - seconds * 1000L)
            .coerceAtLeast(0)
        exoPlayer.seekTo(newPosition)
    }

    /**
     * 跳转到指定位置
     */
    fun seekTo(position: Long) {
        // Seeks within the current item only; the index is not changed.
        exoPlayer.seekTo(position)
    }

    /**
     * 设置是否在媒体项末尾暂停
     */
    fun setPauseAtEndOfMediaItems(enabled: Boolean) {
        // When true, the ENDED branch in the listener skips handlePlaybackEnded, so nothing
        // advances automatically.
        exoPlayer.pauseAtEndOfMediaItems = enabled
    }

    fun isPauseAtEndOfMediaItemsEnabled(): Boolean = exoPlayer.pauseAtEndOfMediaItems

    /**
     * 设置播放模式
     */
    fun setPlayMode(mode: PlayMode) {
        // The flow is updated first, then mapped onto ExoPlayer's repeat mode so ExoPlayer's own
        // item advance matches the mode.
        _playMode.value = mode
        when (mode) {
            PlayMode.SEQUENCE -> {
                exoPlayer.repeatMode = Player.REPEAT_MODE_OFF
            }

            PlayMode.LOOP -> {
                exoPlayer.repeatMode = Player.REPEAT_MODE_ONE
            }

            PlayMode.LIST_LOOP -> {
                exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
            }

            PlayMode.SHUFFLE -> {
                // SHUFFLE turns repeat off and leaves ExoPlayer's shuffle untouched. Random choice
                // happens only in next().
                exoPlayer.repeatMode = Player.REPEAT_MODE_OFF
            }
        }
    }

    /**
     * 切换播放模式
     */
    fun togglePlayMode() {
        // Cycles SEQUENCE → LOOP → LIST_LOOP → SHUFFLE → SEQUENCE, four presses returning to the
        // start.
        val mode = when (_playMode.value) {
            PlayMode.SEQUENCE -> PlayMode.LOOP
            PlayMode.LOOP -> PlayMode.LIST_LOOP
            PlayMode.LIST_LOOP -> PlayMode.SHUFFLE
            PlayMode.SHUFFLE -> PlayMode.SEQUENCE
        }
        setPlayMode(mode)
    }

    /**
     * 设置播放列表
     */
    fun setPlaylist(audios: List<AudioItem>, startIndex: Int = 0) {
        _playlist.value = audios
        audioItemMap.clear()
        // Items with a duplicate id overwrite earlier ones in the map, so updateCurrentAudio
        // resolves that id to the last such item.
        audios.forEach { audioItemMap[it.id] = it }

        val mediaItems = audios.map { audio ->
            MediaItem.Builder()
                .setUri(audio.audioUrl)
                .setMediaId(audio.id)
                .build()
        }

        // Replaces every ExoPlayer item. The order matches audios, so list indexes and ExoPlayer
        // indexes line up.
        exoPlayer.setMediaItems(mediaItems)

        // An out-of-range start (any index on an empty list, since 0..-1 is empty) leaves
        // currentIndex and currentAudio unchanged.
        if (startIndex in 0..audios.size - 1) {
            currentIndex = startIndex
            exoPlayer.seekTo(startIndex, 0)
            _currentAudio.value = audios[startIndex]
        }
    }

    /**
     * 设置播放速度
     */
    fun setPlaybackSpeed(speed: Float) {
        // Out-of-range requests are clamped, for example 5.0 becomes 3.0 and 0.1 becomes 0.25, and
        // the flow always shows the speed actually applied.
        val clampedSpeed = speed.coerceIn(MIN_SPEED, MAX_SPEED)
        _playbackSpeed.value = clampedSpeed
        exoPlayer.playbackParameters = PlaybackParameters(clampedSpeed)
    }

    /**
     * 恢复默认播放速度
     */
    fun resetPlaybackSpeed() {
        setPlaybackSpeed(DEFAULT_SPEED)
    }

    /**
     * 增加播放速度
     */
    fun increasePlaybackSpeed() {
        // Steps by 0.25x. For example, 2.9 + 0.25 = 3.15 is capped to 3.0.
        val newSpeed = (_playbackSpeed.value + 0.25f).coerceAtMost(MAX_SPEED)
        setPlaybackSpeed(newSpeed)
    }

    /**
     * 减少播放速度
     */
    fun decreasePlaybackSpeed() {
        val newSpeed = (_playbackSpeed.value - 0.25f).coerceAtLeast(MIN_SPEED)
        setPlaybackSpeed(newSpeed)
    }

    /**
     * 设置定时停止播放（以剩余时间为单一真相源）。
     * @param minutes 倒计时分钟数，<=0 表示取消定时器
     */
    fun setSleepTimer(minutes: Int) {
        if (minutes <= 0) {
            cancelSleepTimer()
            return
        }
        // The multiplication by 60 is done in Int before widening at * 1000L; 30 minutes gives
        // 1,800,000 ms.
        val millis = minutes * 60 * 1000L
        // Any earlier timer and countdown are removed first, so only one stop runnable and one
        // countdown are ever pending.
        cancelSleepTimer()
        _sleepTimerRemainingTime.value = millis

        // 到时暂停播放并通知回调
        sleepTimerRunnable = Runnable {
            // pause() marks the stop as user-made, so auto-resume will not restart playback after
            // the timer fires.
            pause()
            _sleepTimerRemainingTime.value = null
            onSleepTimerFinished?.invoke()
        }
        // The real stop is this single delayed runnable; the 1 s countdown only drives the
        // displayed remaining time.
        handler.postDelayed(sleepTimerRunnable!!, millis)

        // 启动 1s 步进倒计时
        startSleepTimerCountdown()
    }

    /**
     * 取消定时器
     */
    fun cancelSleepTimer() {
        // Removes both runnables and sets remaining time to null, which is the "no timer" value
        // hasSleepTimer checks.
        sleepTimerRunnable?.let {
            handler.removeCallbacks(it)
            sleepTimerRunnable = null
        }
        countdownRunnable?.let {
            handler.removeCallbacks(it)
            countdownRunnable = null
        }
        _sleepTimerRemainingTime.value = null
    }

    /**
     * 当前是否已设置定时停止
     */
    fun hasSleepTimer(): Boolean = _sleepTimerRemainingTime.value.let { it != null && it > 0 }

    /**
     * 处理一首播完的自动下一步（根据播放模式）
     */
    private fun handlePlaybackEnded() {
        // Called only from the ENDED branch, and only when pause-at-end is off.
        when (_playMode.value) {
            PlayMode.LOOP -> {
                // 单曲循环：重新播放当前
                exoPlayer.seekTo(currentIndex, 0)
                exoPlayer.play()
            }

            PlayMode.SEQUENCE -> {
                if (hasNext()) {
                    // next() seeks and play() then restarts the now-ended player; play() also
                    // rewinds if the new position is within 1 s of the end.
                    next()
                    play()
                }
            }

            PlayMode.LIST_LOOP -> {
                // Wraps to the first item only when ExoPlayer has no next item and the list is not
                // empty.
                if (!exoPlayer.hasNextMediaItem() && _playlist.value.isNotEmpty()) {
                    // 回到列表首项
                    exoPlayer.seekTo(0, 0)
                    exoPlayer.play()
                }
            }

            PlayMode.SHUFFLE -> {
                if (_playlist.value.isNotEmpty()) {
                    // The empty-list check matches hasNext's SHUFFLE rule, so next() does not
                    // return early here.
                    next() // next() 在 SHUFFLE 下会选择随机索引并 seek
                    play()
                }
            }
        }
    }

    /**
     * 是否有下一首
     */
    fun hasNext(): Boolean {
        return when (_playMode.value) {
            PlayMode.SEQUENCE -> exoPlayer.hasNextMediaItem()
            // LOOP and LIST_LOOP report true even for an empty playlist.
            PlayMode.LOOP -> true
            PlayMode.LIST_LOOP -> true
            PlayMode.SHUFFLE -> _playlist.value.isNotEmpty()
        }
    }

    /**
     * 是否有上一首
     */
    fun hasPrevious(): Boolean {
        // Looping modes always allow "previous"; SEQUENCE and SHUFFLE follow ExoPlayer's list
        // order.
        return when (_playMode.value) {
            PlayMode.LOOP, PlayMode.LIST_LOOP -> true

            PlayMode.SEQUENCE, PlayMode.SHUFFLE ->
                exoPlayer.hasPreviousMediaItem()
        }
    }

    /**
     * 启动位置更新
     */
    private fun startPositionUpdate() {
        // Any running loop is stopped first, so repeated starts never stack two loops.
        stopPositionUpdate()
        positionUpdateRunnable = object : Runnable {
            override fun run() {
                // The loop ends itself by not re-posting once playback has stopped.
                if (exoPlayer.isPlaying) {
                    updatePosition()
                    handler.postDelayed(this, 500) // 每500ms更新一次位置
                }
            }
        }
        // The first tick runs immediately, so the position is current the moment playback starts.
        handler.post(positionUpdateRunnable!!)
    }

    /**
     * 停止位置更新
     */
    private fun stopPositionUpdate() {
        positionUpdateRunnable?.let {
            handler.removeCallbacks(it)
            positionUpdateRunnable = null
        }
    }

    /**
     * 启动定时器 1 秒步进，直到 ≤ 0 停止
     */
    private fun startSleepTimerCountdown() {
        // Any pending countdown tick is removed, so each timer has one countdown.
        countdownRunnable?.let { handler.removeCallbacks(it) }
        val runnable = object : Runnable {
            override fun run() {
                val remaining = _sleepTimerRemainingTime.value
                // A cancelled or finished timer stops the loop on its next tick.
                if (remaining == null || remaining <= 0) {
                    countdownRunnable = null
                    return
                }
                // Counts down in 1000 ms steps, for example 3000 → 2000 → 1000 → 0, and stops
                // rescheduling at 0, leaving null to the stop runnable.
                val nextRemaining = remaining - 1000
                if (nextRemaining <= 0) {
                    _sleepTimerRemainingTime.value = 0
                    countdownRunnable = null
                } else {
                    _sleepTimerRemainingTime.value = nextRemaining
                    handler.postDelayed(this, 1000)
                }
            }
        }
        countdownRunnable = runnable
        handler.postDelayed(runnable, 1000)
    }

    /**
     * 更新当前播放位置
     */
    fun updatePosition() {
        // Pushes both position and duration, so the duration flow is refreshed outside the READY
        // transition too.
        _currentPosition.value = exoPlayer.currentPosition
        _duration.value = exoPlayer.duration
    }

    /**
     * 更新当前播放音频
     */
    private fun updateCurrentAudio() {
        // An item whose mediaId is not in the map is ignored; currentAudio and currentIndex then
        // keep their previous values.
        exoPlayer.currentMediaItem?.let { mediaItem ->
            audioItemMap[mediaItem.mediaId]?.let { audio ->
                _currentAudio.value = audio
                currentIndex = exoPlayer.currentMediaItemIndex
            }
        }
    }


    companion object {

        private const val TAG = "AudioPlayerManager"

        // 播放速度范围
        const val MIN_SPEED = 0.25f
        const val MAX_SPEED = 3.0f
        const val DEFAULT_SPEED = 1.0f

        // 常用播放速度选项
        val SPEED_OPTIONS = listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f)

        @Volatile
        private var INSTANCE: AudioPlayerManager? = null

        fun getInstance(context: Context): AudioPlayerManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: AudioPlayerManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }

        /** Entry points of [AudioPlayerTask]: the sleep timer's end and the auto-resume check, run now. */
        @JvmStatic
        fun handleSleepTimerFinished(manager: AudioPlayerManager) { manager.sleepTimerRunnable?.run() }

        /**
         * The runnable re-checks isPlaying, isUserPaused and playWhenReady itself, so with nothing
         * pending, or with playback already running, this does nothing.
         */
        @JvmStatic
        fun checkAutoResume(manager: AudioPlayerManager) { manager.autoResumeRunnable?.run() }
    }

    /**
     * Reads ExoPlayer directly, bypassing the 500 ms poll that feeds currentPosition.
     */
    val currentPositionRealtime: Long
        get() = exoPlayer.currentPosition

    /**
     * 获取当前播放索引（在播放列表中的位置）
     */
    fun getCurrentIndex(): Int {
        val lastIndex = _playlist.value.size - 1
        // Clamped to -1..last index. For example, index 5 with 3 items returns 2, and an empty
        // list always gives -1.
        return currentIndex.coerceIn(-1, lastIndex)
    }

    // 便捷动作（供 UI 直接调用）
    fun togglePlaybackSpeed() {
        val current = _playbackSpeed.value
        // A 0.01 tolerance matches float speeds that only differ by rounding.
        val idx = SPEED_OPTIONS.indexOfFirst { kotlin.math.abs(it - current) < 0.01f }
        // Advances to the next option and wraps: 1.0 → 1.25, 2.0 → 0.5, and a speed not in the
        // list, such as 3.0, becomes 0.5.
        val next = if (idx in 0 until SPEED_OPTIONS.size - 1) idx + 1 else 0
        setPlaybackSpeed(SPEED_OPTIONS[next])
    }

    // 便捷只读信息（供 UI 文本渲染）
    fun getPlaybackSpeedText(): String = "%.2fx".format(_playbackSpeed.value).replace(".00", "")
    fun getPlaybackSpeedValue(): Float = _playbackSpeed.value
    fun getSleepTimerRemainingTimeValue(): Long? = _sleepTimerRemainingTime.value
    fun getCurrentPlaybackSpeed(): Float = _playbackSpeed.value
    /**
     * Uses the 15 s default step of rewind; seekForward below uses fastForward's.
     */
    fun seekBackward() = rewind()
    fun seekForward() = fastForward()
    fun playPrevious() = previous()
    fun playNext() = next()

    // 便捷只读信息（供 UI 文本渲染）
    fun getSleepTimerRemainingTimeText(): String {
        val remain = _sleepTimerRemainingTime.value ?: return ""
        if (remain <= 0) return ""
        // Integer division truncates, so 1500 ms shows as "00:01".
        val t = remain / 1000
        val h = t / 3600
        val m = (t % 3600) / 60
        val s = t % 60
        // Hours appear only when non-zero. For example, 3,725,000 ms gives "01:02:05" and 90,000
        // ms gives "01:30".
        return if (h > 0) "%02d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
    }

}
