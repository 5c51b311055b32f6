/*
 * Flow collector that forwards each transition's previous media id and reason to the binder's view
 * model, one event at a time as collected.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import cn.veldelor.lib_base.AudioPlayerManager
import kotlinx.coroutines.flow.FlowCollector

/** 媒体项切换事件交给 VM 处理 */
class MediaItemTransitionCollector(
    private val binder: PlayerControlsBinder
) : FlowCollector<AudioPlayerManager.MediaItemTransitionEvent> {
    override suspend fun emit(value: AudioPlayerManager.MediaItemTransitionEvent) {
        binder.viewModel.onMediaItemTransition(value.fromMediaId, value.reason)
    }
}
