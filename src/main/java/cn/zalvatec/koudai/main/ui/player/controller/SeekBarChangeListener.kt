/*
 * Connects the player's seek bar to playback. While the user drags, only the current-time text
 * changes; the real seek happens when the finger lifts. Progress is read as thousandths of the
 * duration, so progress 250 with duration 200000 maps to 50000.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import android.widget.SeekBar
import cn.zalvatec.koudai.main.utils.track.PlayerPageTracker

class SeekBarChangeListener(
    private val binder: PlayerControlsBinder
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Programmatic progress changes, and drags outside a tracked touch, leave the time text
        // alone.
        if (fromUser && binder.isUserSeeking) {
            val duration = binder.audioPlayerManager.duration.value
            // A zero duration would give a zero preview time, so the text update is skipped until
            // a duration is known.
            if (duration > 0) {
                val previewTime = ((progress / 1000f) * duration).toLong()
                binder.updateTimeText(binder.binding.tvCurrentTime, previewTime)
            }
        }
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        binder.isUserSeeking = true
    }

    /**
     * The tracking event takes from_sec from the position before seekTo, and both values are
     * whole-number divisions by 1000. After seeking, a CheckInProgressTask is posted 200 ms later.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        val duration = binder.audioPlayerManager.duration.value
        if (duration > 0 && seekBar != null) {
            val seekPosition = ((seekBar.progress / 1000f) * duration).toLong()
            val bookId = binder.trackBookId()
            val chapterId = binder.trackChapterId()
            PlayerPageTracker.track("seek", bookId, chapterId, "from_sec" to binder.audioPlayerManager.currentPosition.value / 1000L, "to_sec" to seekPosition / 1000L)
            binder.audioPlayerManager.seekTo(seekPosition)
            binder.autoAdvanceIfSeekedToEnd(seekPosition, duration)
            binder.binding.rootLayout.postDelayed(CheckInProgressTask(binder, 0), 200)
        } else {
            // With no positive duration or no seek bar, nothing is sought and the seeking flag is
            // cleared here directly.
            binder.isUserSeeking = false
        }
    }
}
