/*
 * Builds a snapshot of today's total listening time, the obtained reward count, and the coins from
 * rewards that are reached but not yet claimed, returned as a Triple in that order.
 */
package cn.zalvatec.koudai.main.utils

import cn.zalvatec.koudai.main.ui.cash.config.RewardClaimManager
import cn.zalvatec.koudai.main.ui.cash.config.RewardConfigManager

internal suspend fun ConvertCashFloatingHelper.snapshotCheckLoggedInState(): Triple<Int, Int, Int> {
    val totalTime = RewardConfigManager.getTodayTotalTime().toInt()
    val todayClaimedIds = RewardClaimManager.getTodayClaimedIds()
    val rewardConfigs = RewardConfigManager.getRewardConfigs()

    var obtainedCount = 0
    var earnedCoins = 0

    // If building the claim status throws, the exception is swallowed and obtainedCount stays 0,
    // so the snapshot still returns.
    try {
        val status = buildClaimStatusFromConfig()
        obtainedCount = status.obtained
    } catch (_: Exception) {
    }

    // Sum the coins of rewards whose duration is reached but not yet claimed today
    for (config in rewardConfigs) {
        val rewardKey = "reward_${config.durationSeconds}"
        // For example, totalTime 600 with a config of 300 seconds and 10 coins adds 10, unless
        // "reward_300" is among today's claimed ids.
        if (totalTime >= config.durationSeconds && !todayClaimedIds.contains(rewardKey)) {
            earnedCoins += config.coinAmount
        }
    }

    return Triple(totalTime, obtainedCount, earnedCoins)
}
