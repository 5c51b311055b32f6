/*
 * Reacts to each player state for the floating helper and drops states while logged out. While
 * playing, the ring follows the playback time. Otherwise, any progress animation is cancelled and
 * the ring is set directly to the current rotation progress. Every handled state ends with a
 * refresh that rechecks visibility.
 */
package cn.zalvatec.koudai.main.utils

import cn.veldelor.lib_base.PlayerState
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.cash.config.RewardConfigManager
import cn.zalvatec.koudai.main.ui.cash.section.RewardProgressHelper
import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackStateCollector(
    private val helper: ConvertCashFloatingHelper
) : FlowCollector<PlayerState> {

    override suspend fun emit(value: PlayerState) {
        if (!UserManager.isLoggedIn()) return

        val previousPlaying = helper.isPlaying
        helper.isPlaying = value == PlayerState.PLAYING
        // Only a change from not playing to playing triggers the sync; repeated PLAYING states
        // skip it.
        if (!previousPlaying && helper.isPlaying) {
            helper.syncEarnedCoinsBaselineIfNeeded(force = false, animate = false)
        }

        if (helper.isPlaying) {
            helper.syncProgressToCurrentPlaybackTime()
        } else {
            helper.progressAnimator?.cancel()
            val currentTime = PlaybackTimeManager.getInstance().getCurrentTime().toInt()
            val rotationProgress = RewardProgressHelper.calculateCurrentRotationProgress(
                RewardConfigManager.getRewardConfigs(),
                currentTime,
            )
            helper.updateRingProgress(rotationProgress)
        }

        helper.requestRefresh(shouldRefreshVisibility = true)
    }
}
