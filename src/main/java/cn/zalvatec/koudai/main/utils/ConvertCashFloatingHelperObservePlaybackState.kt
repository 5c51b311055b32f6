/*
 * Suspends while collecting player states through a PlaybackStateCollector for this helper.
 */
package cn.zalvatec.koudai.main.utils

internal suspend fun ConvertCashFloatingHelper.observePlaybackState() {
    audioPlayerManager.playerState.collect(PlaybackStateCollector(this))
}
