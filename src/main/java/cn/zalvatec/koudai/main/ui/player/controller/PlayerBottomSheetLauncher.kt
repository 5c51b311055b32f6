/*
 * Opens the play-mode popup and the bottom sheets for more options, playback speed, sleep timer
 * and the chapter directory. Each sheet is a new fragment shown through the activity's
 * supportFragmentManager under its own tag, with callbacks wired back to PlayerDetailViewModel.
 * The play-mode popup is created once and reused until release dismisses it. The last directory
 * fragment is kept so updateDirectoryCurrentPlaying can move its highlight while it is attached.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import androidx.fragment.app.FragmentActivity
import cn.veldelor.lib_base.AudioPlayerManager
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.databinding.ActivityPlayerDetailBinding
import cn.zalvatec.koudai.main.ui.player.PlayModePopupWindow
import cn.zalvatec.koudai.main.ui.player.fragment.PlaybackSpeedBottomSheetFragment
import cn.zalvatec.koudai.main.ui.player.fragment.PlayerDirectoryBottomSheetFragment
import cn.zalvatec.koudai.main.ui.player.fragment.PlayerMoreOptionsBottomSheetFragment
import cn.zalvatec.koudai.main.ui.player.fragment.SleepTimerOptionsBottomSheetFragment
import cn.zalvatec.koudai.main.ui.player.vm.PlayerDetailViewModel

/**
 * 底部弹窗启动器
 * 负责显示播放模式、更多选项、播放速度、睡眠定时等底部弹窗
 */
class PlayerBottomSheetLauncher(
    private val activity: FragmentActivity,
    private val binding: ActivityPlayerDetailBinding,
    private val viewModel: PlayerDetailViewModel,
    private val audioPlayerManager: AudioPlayerManager
) {
    /**
     * Built on the first showPlayModeDialog and reused afterwards; release clears it so the next
     * call builds a fresh one.
     */
    private var playModePopup: PlayModePopupWindow? = null

    /** 播放列表弹窗 Fragment 引用，外部调用 [updateDirectoryCurrentPlaying] 更新当前播放章节 */
    var directoryFragment: PlayerDirectoryBottomSheetFragment? = null
        private set

    /**
     * Dismisses any open play-mode popup and drops the reference; a later showPlayModeDialog
     * creates a new popup.
     */
    fun release() {
        playModePopup?.dismiss()
        playModePopup = null
    }

    fun showPlayModeDialog() {
        if (playModePopup == null) {
            playModePopup = PlayModePopupWindow(activity)
        }
        // Shows the popup anchored to binding.m.
        playModePopup?.show(binding.m)
    }

    fun showMoreOptionsDialog() {
        PlayerMoreOptionsBottomSheetFragment.newInstance().apply {
            onShareClick = {}
        }.show(activity.supportFragmentManager, "PlayerMoreOptionsBottomSheetFragment")
    }

    fun showPlaybackSpeedDialog() {
        PlaybackSpeedBottomSheetFragment.newInstance()
            .show(activity.supportFragmentManager, "PlaybackSpeedBottomSheetFragment")
    }

    fun showSleepTimerDialog() {
        SleepTimerOptionsBottomSheetFragment.newInstance().apply {
            // Passes the ViewModel's current chapter-end timer mode into the sheet before it is
            // shown.
            isChapterEndMode = viewModel.isChapterEndTimerMode()
            // A fixed option delivers a duration in milliseconds to startSleepTimer, while the
            // custom option starts the chapter-end timer instead of a timed one.
            onOptionSelected = { millis -> viewModel.startSleepTimer(millis) }
            onCustomSelected = { viewModel.startChapterEndTimer() }
            onTimerCancel = { viewModel.stopSleepTimer() }
        }.show(activity.supportFragmentManager, "SleepTimerOptionsBottomSheetFragment")
    }

    fun showPlayerDirectoryDialog() {
        val chapters = viewModel.programList.value
        // A null or empty programList shows a toast and returns without creating a fragment, so
        // directoryFragment keeps its previous value.
        if (chapters.isNullOrEmpty()) {
            ToastUtils.showShort("暂无章节列表")
            return
        }
        // The current audio id is a string; a missing audio or a non-numeric id yields null, which
        // is passed on as the current chapter.
        val currentAudioId = audioPlayerManager.currentAudio.value?.id?.toLongOrNull()
        val fragment = PlayerDirectoryBottomSheetFragment.newInstance().apply {
            setChapters(chapters, currentAudioId, viewModel.albumId)
            trackBookId = viewModel.albumId?.toString()
            // The fragment hands back the clicked chapter, which is played by its id.
            onChapterClick = { chapter -> viewModel.playChapter(chapter.id) }
        }
        // Kept so updateDirectoryCurrentPlaying can reach this sheet; each call replaces the
        // previous reference.
        directoryFragment = fragment
        fragment.show(activity.supportFragmentManager, "PlayerDirectoryBottomSheetFragment")
    }

    /**
     * 外部调用：更新播放列表弹窗中当前播放章节高亮
     * 仅当弹窗已显示时生效
     */
    fun updateDirectoryCurrentPlaying(chapterId: Long) {
        // Applies only while the fragment is added; before it is attached or after it is
        // dismissed, the call does nothing.
        directoryFragment?.takeIf { it.isAdded }?.updateCurrentPlaying(chapterId)
    }
}
