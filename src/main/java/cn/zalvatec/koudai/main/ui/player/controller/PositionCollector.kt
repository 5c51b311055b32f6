/*
 * Pushes each playback position to the progress bar and skip buttons.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听播放位置变化，更新进度显示
 *
 * 角色: 当播放位置变化时更新进度条和跳转按钮。
 * 当用户正在拖动进度条时跳过更新。
 * 交互: PlayerControlsBinder.isUserSeeking
 */
class PositionCollector(
    private val binder: PlayerControlsBinder
) : FlowCollector<Long> {

    override suspend fun emit(position: Long) {
        // While the user is seeking, positions are dropped rather than queued, so the drag is not
        // overwritten.
        if (!binder.isUserSeeking) {
            binder.updateProgress(position)
            binder.updateSkipButtons(position)
        }
    }
}
