/*
 * Maps each player state to a single playing flag for the play/pause button.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import cn.veldelor.lib_base.PlayerState
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听播放状态变化，更新播放按钮
 *
 * 角色: 当播放器状态改变时更新播放/暂停按钮图标。
 * 交互: PlayerControlsBinder.updatePlayPauseButton, PlayerState枚举
 */
class PlayerStateCollector(
    private val binder: PlayerControlsBinder
) : FlowCollector<PlayerState> {

    override suspend fun emit(state: PlayerState) {
        // Only PLAYING counts as playing; every other state passes false.
        val isPlaying = state == PlayerState.PLAYING
        binder.updatePlayPauseButton(isPlaying)
    }
}
