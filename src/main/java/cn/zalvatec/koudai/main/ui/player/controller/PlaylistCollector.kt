/*
 * Re-checks the skip buttons whenever the playlist changes.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import cn.veldelor.lib_base.AudioItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听播放列表变化，更新跳转按钮状态
 *
 * 角色: 当播放列表变化时更新跳转按钮可见性。
 * 交互: PlayerControlsBinder.updateSkipButtons
 */
class PlaylistCollector(
    private val binder: PlayerControlsBinder
) : FlowCollector<List<AudioItem>> {

    override suspend fun emit(list: List<AudioItem>) {
        // The position comes from the manager's currentPosition value, because this flow carries
        // only the list.
        binder.updateSkipButtons(binder.audioPlayerManager.currentPosition.value)
    }
}
