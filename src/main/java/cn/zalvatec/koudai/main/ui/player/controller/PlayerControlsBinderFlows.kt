/*
 * Connects each audioPlayerManager flow to a new collector that pushes values into the binder's
 * views; each function suspends until its flow ends, so calling them in sequence from one
 * coroutine would hold back the rest until the first flow ends.
 */
package cn.zalvatec.koudai.main.ui.player.controller

/**
 * PlayerControlsBinder 的Flow收集扩展方法
 *
 * 每个方法将一个audioPlayerManager Flow连接到对应的收集器类，由收集器更新视图。
 */

internal suspend fun PlayerControlsBinder.collectMediaItemTransitions() {
    // Collectors hold no state beyond the binder, so any shared state lives on the binder.
    audioPlayerManager.mediaItemTransitionFlow.collect(MediaItemTransitionCollector(this))
}

internal suspend fun PlayerControlsBinder.collectPlayerState() {
    audioPlayerManager.playerState.collect(PlayerStateCollector(this))
}

internal suspend fun PlayerControlsBinder.collectCurrentAudio() {
    audioPlayerManager.currentAudio.collect(AudioItemCollector(this))
}

internal suspend fun PlayerControlsBinder.collectCurrentPosition() {
    audioPlayerManager.currentPosition.collect(PositionCollector(this))
}

internal suspend fun PlayerControlsBinder.collectDuration() {
    audioPlayerManager.duration.collect(DurationCollector(this))
}

internal suspend fun PlayerControlsBinder.collectPlaylist() {
    audioPlayerManager.playlist.collect(PlaylistCollector(this))
}

internal suspend fun PlayerControlsBinder.collectPlaybackSpeed() {
    audioPlayerManager.playbackSpeed.collect(PlaybackSpeedCollector(this))
}
