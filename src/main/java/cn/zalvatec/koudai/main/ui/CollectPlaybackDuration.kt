/*
 * Refreshes the bottom chapter progress whenever the duration changes, paired with the current
 * playback position.
 */
package cn.zalvatec.koudai.main.ui

internal suspend fun MainActivity.collectPlaybackDuration() {
    var lastDuration = 0L
    audioPlayerManager.duration.collect { duration ->
        lastDuration = duration
        updateBottomChapterProgress(audioPlayerManager.currentPosition.value, lastDuration)
    }
}
