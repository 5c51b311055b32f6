/*
 * Suspends while collecting the given manager's time flow through a PlaybackTimeCollector.
 */
package cn.zalvatec.koudai.main.utils

internal suspend fun ConvertCashFloatingHelper.observePlaybackTime(
    playbackTimeManager: PlaybackTimeManager
) {
    playbackTimeManager.timeFlow.collect(PlaybackTimeCollector(this))
}
