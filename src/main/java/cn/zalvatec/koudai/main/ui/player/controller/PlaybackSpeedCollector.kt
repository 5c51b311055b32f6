package cn.zalvatec.koudai.main.ui.player.controller

import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听播放速度变化，更新速度按钮文本
 *
 * 角色: 当播放速度变化时更新速度按钮文本。
 * 格式: "X.Y倍速" (例如, "1.5倍速")。
 * 交互: PlayerControlsBinder.binding.tvSpeed
 */
class PlaybackSpeedCollector(
    private val binder: PlayerControlsBinder
) : FlowCollector<Float> {

    override suspend fun emit(speed: Float) {
        // One decimal with the default locale, so 1.5 shows "1.5倍速". Some locales use a comma as
        // the separator.
        binder.binding.tvSpeed.text = String.format("%.1f倍速", speed)
    }
}
