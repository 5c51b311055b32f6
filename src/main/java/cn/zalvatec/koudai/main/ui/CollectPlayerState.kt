/*
 * Mirrors player state in the bottom bar: only PLAYING rotates the cover and hides the play
 * button, and every other state stops rotation and shows it.
 */
package cn.zalvatec.koudai.main.ui

import cn.veldelor.lib_base.PlayerState

internal suspend fun MainActivity.collectPlayerState() {
    audioPlayerManager.playerState.collect { state ->
        val isPlaying = state == PlayerState.PLAYING
        if (isPlaying) {
            startCoverRotation()
        } else {
            stopCoverRotation()
        }
        binding.includedBottom.play.visibility =
            if (isPlaying) android.view.View.GONE else android.view.View.VISIBLE
    }
}
