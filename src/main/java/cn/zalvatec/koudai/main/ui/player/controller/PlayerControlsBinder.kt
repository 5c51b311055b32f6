/*
 * Connects the player detail screen's views to AudioPlayerManager: click handlers and the seek bar
 * forward user actions to the manager and report each action through viewModel.trackEvent, while
 * coroutines in scope collect the manager's flows to redraw buttons, progress, texts and cover and
 * to feed chapter-timer and save-progress logic in the view model. bind() sets all of this up and
 * is meant to run once, since every call adds more listeners and collectors. The isUserSeeking
 * flag is shared between the seek bar listener, updateProgress and the position collector. The
 * collectors run until scope is cancelled.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import android.graphics.Color
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.veldelor.lib_base.AudioItem
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.PlayMode
import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.glide.GlideUtil
import cn.veldelor.lib_base.utils.TextViewIconUtil
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivityPlayerDetailBinding
import cn.zalvatec.koudai.main.ui.player.vm.PlayerDetailViewModel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 播放控制绑定器
 * 负责处理播放控制按钮的点击事件和相关交互
 */
class PlayerControlsBinder(
    internal val activity: FragmentActivity,
    internal val binding: ActivityPlayerDetailBinding,
    private val scope: CoroutineScope,
    internal val viewModel: PlayerDetailViewModel,
    internal val audioPlayerManager: AudioPlayerManager,
    internal val bottomSheets: PlayerBottomSheetLauncher,
) {
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch; while set, position
     * emissions neither move the seek bar nor reach onProgressNearChapterEnd, so the thumb stays
     * where the finger holds it.
     */
    internal var isUserSeeking = false

    /**
     * 绑定播放控制组件
     */
    fun bind() {
        // 基础播放控制
        binding.j.singleClick { // 快退15秒
            audioPlayerManager.seekBackward()
            viewModel.trackEvent("audio_seek_backward", mapOf(
                "book_id" to trackBookId(),
                "chapter_id" to trackChapterId()
            ))
        }

        binding.d.singleClick { // 快进15秒
            audioPlayerManager.seekForward()
            viewModel.trackEvent("audio_seek_forward", mapOf(
                "book_id" to trackBookId(),
                "chapter_id" to trackChapterId()
            ))
        }

        binding.h.singleClick { // 播放/暂停切换
            // 在切换播放/暂停前检查当前状态
            val isPlayingBefore = audioPlayerManager.playerState.value == PlayerState.PLAYING
            val currentAudioId = audioPlayerManager.currentAudio.value?.id
            val currentPosition = audioPlayerManager.currentPosition.value
            val currentPlaylistSize = audioPlayerManager.playlist.value.size

            audioPlayerManager.togglePlayPause()

            viewModel.trackEvent("audio_toggle_play_pause", mapOf(
                "book_id" to trackBookId(),
                "chapter_id" to trackChapterId(),
                "is_playing" to !isPlayingBefore, // 切换后的状态
                "is_playing_before" to isPlayingBefore, // 切换前的状态
                "current_audio_id" to (currentAudioId ?: "") ,
                "current_position_ms" to currentPosition,
                "playlist_size" to currentPlaylistSize,
            ))
        }

        binding.i.singleClick { // 上一集/上一个
            audioPlayerManager.playPrevious()
            viewModel.trackEvent("audio_previous_track", mapOf(
                "book_id" to trackBookId(),
                "chapter_id" to trackChapterId()
            ))
        }

        binding.f.singleClick { // 下一集/下一个
            audioPlayerManager.playNext()
            viewModel.trackEvent("audio_next_track", mapOf(
                "book_id" to trackBookId(),
                "chapter_id" to trackChapterId()
            ))
        }

        // 次要控制功能
        binding.o.singleClick { // 返回
            // finish only asks the activity to close, so the tracking call below still runs within
            // this click.
            activity.finish()
            viewModel.trackEvent("player_back", mapOf(
                "book_id" to trackBookId(),
                "chapter_id" to trackChapterId()
            ))
        }

        binding.n.singleClick { // 分享
            bottomSheets.showMoreOptionsDialog()
            viewModel.trackEvent("share_click", mapOf(
                "book_id" to trackBookId(),
                "chapter_id" to trackChapterId()
            ))
        }

        binding.l.singleClick { // 播放列表
            bottomSheets.showPlayerDirectoryDialog()
            viewModel.trackEvent("open_player_list", mapOf(
                "book_id" to trackBookId(),
                "chapter_id" to trackChapterId()
            ))
        }

        binding.m.singleClick { // 指定时间关闭
            bottomSheets.showSleepTimerDialog()
            viewModel.trackEvent("open_sleep_timer", mapOf(
                "book_id" to trackBookId(),
                "chapter_id" to trackChapterId()
            ))
        }

        binding.e.singleClick { // 倍速
            // The speed is read when the dialog opens, so the event reports the speed in effect
            // before any change made in the dialog.
            val currentSpeed = audioPlayerManager.playbackSpeed.value.toDouble()
            bottomSheets.showPlaybackSpeedDialog()
            viewModel.trackEvent("open_speed_dialog", mapOf(
                "book_id" to trackBookId(),
                "chapter_id" to trackChapterId(),
                "current_speed" to currentSpeed
            ))
        }

        // Both listeners are created with 500 and a reference to this binder, through which they
        // reach the manager, view model and UI update methods.
        binding.r.setOnClickListener(BookshelfClickListener(binding.r, 500, this)) // 加入/移出书架

        // 播放模式（文字与图标）
        val playMode = PlayModeClickListener(binding.w, 500, this)
        binding.w.setOnClickListener(playMode)
        binding.g.setOnClickListener(playMode)

        // 设置进度条监听
        binding.q.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    val duration = audioPlayerManager.duration.value
                    // The bar runs from 0 to 1000, so the preview time is duration × progress /
                    // 1000; for duration 300000 ms and progress 250 this is 75000 ms, shown as
                    // "1:15". Only the text changes while dragging; the actual seek waits for
                    // onStopTrackingTouch.
                    updateTimeText(binding.t, duration * progress / 1000)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isUserSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // The flag is cleared before seeking so position emissions after the seek update
                // the bar again; a null seekBar counts as progress 0.
                isUserSeeking = false
                val duration = audioPlayerManager.duration.value
                val position = duration * (seekBar?.progress ?: 0) / 1000
                audioPlayerManager.seekTo(position)
                autoAdvanceIfSeekedToEnd(position, duration)
            }
        })

        // 观察播放状态
        scope.launch {
            audioPlayerManager.playerState.collect { state ->
                // 非章节定时模式下开始播放时，关闭“播完暂停”
                val isPlaying = state == PlayerState.PLAYING
                // Playing outside chapter-end timer mode clears the pause-at-end setting, so it
                // can't stay on after the chapter timer is no longer in use.
                if (!viewModel.isChapterEndTimerMode() && isPlaying) {
                    val isRepeatOn = audioPlayerManager.isPauseAtEndOfMediaItemsEnabled()
                    if (isRepeatOn) {
                        audioPlayerManager.setPauseAtEndOfMediaItems(false)
                    }
                }
                viewModel.onPlayerStateNearChapterEnd(isPlaying)
        }
        }
        
        // 观察当前音频
        scope.launch {
            // For each non-null item, progress is saved only when its id parses as a Long and
            // albumId is set; the position used is whatever the position flow holds when the item
            // arrives. The chapter timer is notified for null items too.
            audioPlayerManager.currentAudio.collect { audio ->
                if (audio != null) {
                    // 切换音频时保存当前集数的播放进度与封面
                    val cid = audio.id?.toLongOrNull()
                    val aid = viewModel.albumId
                    if (cid != null && aid != null) {
                        viewModel.savePlaybackInfo(aid, cid, audioPlayerManager.currentPosition.value, audio.coverUrl, audio.title)
                    }
                }
                viewModel.onCurrentAudioChangedForChapterTimer()
            }
        }

        // 观察播放进度（用户拖动时跳过）
        scope.launch {
            audioPlayerManager.currentPosition.collect { position ->
                if (!isUserSeeking) {
                    viewModel.onProgressNearChapterEnd(position)
                }
            }
        }

        // 媒体项切换事件：通知VM处理
        scope.launch {
            // Each transition event passes its fromMediaId and reason straight to the view model.
            audioPlayerManager.mediaItemTransitionFlow.collect { evt ->
                viewModel.onMediaItemTransition(evt.fromMediaId, evt.reason)
            }
        }

        // 观察 UI 状态
        scope.launch {
            // Each collect suspends until its flow completes, so every flow gets its own child
            // coroutine; collected one after another in a single coroutine, the later ones would
            // not start while an earlier flow is still running.
            launch { audioPlayerManager.playerState.collect { updatePlayPauseButton(it == PlayerState.PLAYING) } }
            launch {
                audioPlayerManager.currentPosition.collect {
                    updateProgress(it)
                    updateSkipButtons(it)
                }
            }
            launch { audioPlayerManager.playMode.collect { updatePlayModeUI(it) } }
            launch { audioPlayerManager.currentAudio.collect { updateAudioInfo(it) } }
            launch { collectDuration() }
            launch { collectPlaybackSpeed() }
        }

        // 初始化按钮状态 - 确保程序启动时按钮状态正确
        updateSkipButtons(audioPlayerManager.currentPosition.value)
    }

    // 拖动到结尾附近（500毫秒内）时自动切换：单曲循环则重播，否则播放下一集
    internal fun autoAdvanceIfSeekedToEnd(position: Long, duration: Long) {
        // Advances when position is within 500 ms of the end: with duration 300000, position
        // 299600 passes (≥ 299500) and 299000 returns early. With duration 0, any position of -500
        // or more passes. Chapter-end timer mode never auto-advances.
        if (position < duration - 500) return
        if (viewModel.isChapterEndTimerMode()) return
        when (audioPlayerManager.playMode.value) {
            PlayMode.LOOP -> audioPlayerManager.play()
            else -> viewModel.playNextWithUrlCheck()
        }
    }

    internal fun updatePlayModeUI(mode: PlayMode) {
        // The when is exhaustive, so a new PlayMode value must be added here; LOOP and LIST_LOOP
        // share one icon, SEQUENCE and SHUFFLE another.
        val (text, icon) = when (mode) {
            PlayMode.LOOP -> "单曲循环" to R.drawable.icon_player_recycler_play
            PlayMode.SEQUENCE -> "顺序播放" to R.drawable.icon_player_order_play
            PlayMode.LIST_LOOP -> "列表循环" to R.drawable.icon_player_recycler_play
            PlayMode.SHUFFLE -> "随机播放" to R.drawable.icon_player_order_play
        }
        binding.w.text = text
        binding.g.setImageResource(icon)
    }

    internal fun updatePlayPauseButton(isPlaying: Boolean) {
        val icon = if (isPlaying) R.drawable.icon_player_pause else R.drawable.icon_player_play
        binding.h.setImageResource(icon)
        // The white filter is set again on every state change together with the icon.
        binding.h.setColorFilter(Color.WHITE)
    }

    internal fun updateProgress(position: Long) {
        // While the user drags, the bar and time text are left to the seek bar listener.
        if (isUserSeeking) return
        val duration = audioPlayerManager.duration.value
        if (duration > 0) {
            // 进度条最大值为1000
            binding.q.progress = (position.toFloat() / duration * 1000).toInt().coerceIn(0, 1000)
            updateTimeText(binding.t, position)
        }
    }

    /**
     * 格式化时间显示
     */
    internal fun updateTimeText(textView: TextView, timeMs: Long) {
        // Minutes are not wrapped into hours: 3725000 ms gives 62 minutes and 5 seconds, shown as
        // "62:05".
        val mins = TimeUnit.MILLISECONDS.toMinutes(timeMs)
        val secs = TimeUnit.MILLISECONDS.toSeconds(timeMs) % 60
        textView.text = String.format("%d:%02d", mins, secs)
    }

    // 统一的轨迹属性获取
    fun trackBookId(): String = viewModel.albumId?.toString() ?: (audioPlayerManager.currentAudio.value?.album ?: "")
    fun trackChapterId(): String = audioPlayerManager.currentAudio.value?.id ?: ""
    
    fun updateSkipButtons(currentPosition: Long) {
        val playlistSize = audioPlayerManager.playlist.value.size
        // getCurrentIndex is only queried for a non-empty playlist; -1 then disables both previous
        // and next.
        val currentIndex = if (playlistSize > 0) audioPlayerManager.getCurrentIndex() else -1
        
        // 根据当前位置是否大于等于15秒来决定快退按钮的可用性
        val canSkipBackward = currentPosition >= 15000
        binding.j.alpha = if (canSkipBackward) 1.0f else 0.5f
        binding.j.isEnabled = canSkipBackward

        // 根据总时长是否大于15秒来决定快进按钮的可用性
        val totalDuration = audioPlayerManager.duration.value
        // Forward skip depends only on total duration over 15000 ms, not on time left, so it stays
        // enabled near the end of a long item.
        val canSkipForward = totalDuration > 15000
        binding.d.alpha = if (canSkipForward) 1.0f else 0.5f
        binding.d.isEnabled = canSkipForward

// 更新上一集按钮状态
        binding.i.apply {
            val hasPrevious = playlistSize > 0 && currentIndex > 0
            alpha = if (hasPrevious) 1.0f else 0.5f
            isEnabled = hasPrevious
        }

        // 更新下一集按钮状态
        binding.f.apply {
            // With 5 items, index 4 has no next and index 0 has no previous; index -1 disables
            // both.
            val hasNext = playlistSize > 0 && currentIndex >= 0 && currentIndex < playlistSize - 1
            alpha = if (hasNext) 1.0f else 0.5f
            isEnabled = hasNext
        }
    }

    fun updateAudioInfo(audio: AudioItem?) {
        // A null item leaves the previous title, description and cover on screen.
        if (audio == null) return
        binding.s.text = audio.title
        TextViewIconUtil.appendIcon(binding.s, R.drawable.icon_arrow_right, 12.0f, 12.0f)
        // A null description shows the placeholder text "暂无描述".
        binding.u.text = audio.description ?: "暂无描述"
        // A null or empty cover URL skips loading, so the old cover image stays.
        if (!audio.coverUrl.isNullOrEmpty()) {
            GlideUtil.loadImageWithRadius(activity, audio.coverUrl, binding.c, 8)
        }
    }

    fun updateFavoriteUI(isAdded: Boolean) {
        // Only the selected state of view r changes; its look for each state comes from its own
        // resources.
        binding.r.isSelected = isAdded
    }
}
