/*
 * Lists the three possible actions when playback starts.
 */
package cn.zalvatec.koudai.main.ui.player.vm

/**
 * 初始化播放时的动作 - 三选一
 */
enum class PlayerInitPlaybackAction {
    OBSERVE_AND_PLAY,

    RESUME_IF_PAUSED,

    NONE,
}
