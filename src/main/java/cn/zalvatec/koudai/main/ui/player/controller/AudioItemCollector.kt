/*
 * Refreshes the audio info for each new current item, highlights it in the directory, then
 * re-checks the skip buttons at the current position.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import cn.veldelor.lib_base.AudioItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听当前音频项变化，更新界面并同步目录选择
 *
 * 角色: 当当前音频项变化时更新audio info显示，并在目录中标记当前播放项。
 * 交互: PlayerControlsBinder.updateAudioInfo, PlayerControlsBinder.bottomSheets
 */
class AudioItemCollector(
    private val binder: PlayerControlsBinder
) : FlowCollector<AudioItem?> {

    override suspend fun emit(item: AudioItem?) {
        binder.updateAudioInfo(item)
        
        // 同步选择 - 当当前音频项变化时，在目录中选择
        if (item != null) {
            // An id of "42" highlights entry 42; a null or non-numeric id leaves the directory
            // selection unchanged.
            item.id?.toLongOrNull()?.let { id ->
                binder.bottomSheets.updateDirectoryCurrentPlaying(id)
            }
        }
        
        // 当前音频项变化时更新跳转按钮状态
        binder.updateSkipButtons(binder.audioPlayerManager.currentPosition.value)
    }
}
