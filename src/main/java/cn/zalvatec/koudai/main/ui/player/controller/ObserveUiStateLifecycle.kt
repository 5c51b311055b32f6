/*
 * Binds player state to the views: while the activity is at least STARTED it runs seven collectors
 * that map view-model and audio-manager flows onto the play button, loading spinner, preview
 * labels, finish mark, play mode and sleep-timer text. Both the uiState and ui collectors set the
 * play/pause button, so the latest emission from either decides its look.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import cn.zalvatec.koudai.main.ui.player.vm.PlayerUiState
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal suspend fun PlayerControlsBinder.observeUiStateLifecycle() {
    // Child launches are cancelled when the activity drops below STARTED and restarted on return;
    // the call suspends until the lifecycle is destroyed, so code after it in the same coroutine
    // waits until then.
    this@observeUiStateLifecycle.activity.repeatOnLifecycle(Lifecycle.State.STARTED) { 
    launch { 
        viewModel.uiState.collect { state ->
            when (state) {
                is PlayerUiState.Playing -> {
                    // 播放状态：显示暂停按钮，隐藏缓冲加载
                    updatePlayPauseButton(state.status)
                    binding.pbLoading.isVisible = false
                }
                is PlayerUiState.Loading -> {
                    // 加载状态：显示缓冲加载，隐藏播放按钮
                    updateLoadingIndicator(state.message)
                    binding.pbLoading.isVisible = true
                }
                is PlayerUiState.Error -> {
                    // 错误状态：显示错误信息，重置播放按钮
                    updateLoadingIndicator(state.message)
                    updatePlayPauseButton(AudioStatus.READY)
                    binding.pbLoading.isVisible = false
                }
                PlayerUiState.Idle -> {
                    // 空闲状态：重置播放按钮，隐藏缓冲加载
                    updatePlayPauseButton(AudioStatus.READY)
                    binding.pbLoading.isVisible = false
                }
            }
        }
    }
    launch { 
        // isPlayerFinished is read as a value at each preview emission, so a change to it alone
        // does not rerun renderPreviewState.
        viewModel.previewState.collect { previewState ->
            controlsUi.renderPreviewState(binding, previewState, viewModel.isPlayerFinished.value)
        }
    }
    launch { 
        viewModel.isPlayerFinished.collect { finished ->
            controlsUi.updateFinishMark(binding, finished)
            // When false, only the finish mark changes; when true, the preview labels are rebuilt
            // from the current audio info and the spinner is hidden.
            if (finished) {
                controlsUi.updatePreviewDisplay(
                    binding,
                    controlsUi.resolvePreviewLabels(
                        viewModel.getAudioInfo(),
                        coverLoader.paidIconDrawableId,
                        coverLoader.isAudioPaid()
                    )
                )
                binding.pbLoading.isVisible = false
            }
        }
    }
    launch { 
        viewModel.playingAudioInfo.collect { audioInfo ->
            controlsUi.updatePreviewDisplay(
                binding,
                controlsUi.resolvePreviewLabels(
                    audioInfo = audioInfo,
                    paidIconDrawableId = coverLoader.paidIconDrawableId,
                    isPurchased = coverLoader.isAudioPaid()
                )
            )
        }
    }
    launch { 
        viewModel.ui.collect { uiState ->
            updatePlayPauseButton(uiState.audioStatus)
            syncSpeedText(uiState.playSpeed)
        }
    }
    launch { 
        audioPlayerManager.playMode.collect { mode ->
            updatePlayModeUI(mode)
        }
    }
    launch { 
        combine(
            viewModel.uiState,
            audioPlayerManager.sleepTimerRemainingTime
        ) { _, _ -> }.collect {
            binding.tvSleepTimer.text = viewModel.sleepTimerDisplayText()
            binding.ivSleepTimer.alpha = 1f
        }
    }
    }
}
