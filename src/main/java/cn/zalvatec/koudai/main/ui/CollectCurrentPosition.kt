/*
 * Refreshes the bottom chapter progress on each position update, pairing it with the latest known
 * duration.
 */
package cn.zalvatec.koudai.main.ui

internal suspend fun MainActivity.collectCurrentPosition() {
    audioPlayerManager.currentPosition.collect { position ->
        val duration = audioPlayerManager.duration.value
        updateBottomChapterProgress(position, duration)
    }
}
