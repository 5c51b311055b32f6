/*
 * Applies each new duration to the total-time label, progress bar and skip buttons, ignoring
 * non-positive values.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听播放持续时间变化，更新持续时间显示
 *
 * 角色: 当播放持续时间变化时更新总时间显示。
 * 交互: PlayerControlsBinder.updateTimeText, PlayerControlsBinder.updateProgress
 */
class DurationCollector(
    private val binder: PlayerControlsBinder
) : FlowCollector<Long> {

    override suspend fun emit(duration: Long) {
        // A duration of 0 or below is dropped entirely, so the previous label and buttons stay as
        // they were.
        if (duration > 0) {
            binder.updateTimeText(binder.binding.tvDuration, duration)
            if (!binder.isUserSeeking) {
                binder.updateProgress(binder.audioPlayerManager.currentPosition.value)
            }
            
            // 当持续时间可用时更新跳转按钮可见性
            binder.updateSkipButtons(binder.audioPlayerManager.currentPosition.value)
        }
    }
}
