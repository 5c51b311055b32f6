/*
 * Turns each playback time emission into ring progress while logged in. The time is cut to Int,
 * mapped to a rotation progress from the reward configs, and animated on the ring. A refresh is
 * requested on every emission, but visibility is rechecked only when the time lands on a rotation
 * boundary.
 */
package cn.zalvatec.koudai.main.utils

import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.cash.config.RewardConfigManager
import cn.zalvatec.koudai.main.ui.cash.section.RewardProgressHelper
import kotlinx.coroutines.flow.FlowCollector

internal class PlaybackTimeCollector(
    private val helper: ConvertCashFloatingHelper
) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        if (!UserManager.isLoggedIn()) return

        val currentTime = value.toInt()
        val rotationProgress = RewardProgressHelper.calculateCurrentRotationProgress(
            RewardConfigManager.getRewardConfigs(),
            currentTime,
        )
        val isRotationComplete = RewardProgressHelper.isRotationBoundary(
            RewardConfigManager.getRewardConfigs(),
            currentTime,
        )

        helper.animateRingProgress(rotationProgress)
        helper.requestRefresh(shouldRefreshVisibility = isRotationComplete)
    }
}
