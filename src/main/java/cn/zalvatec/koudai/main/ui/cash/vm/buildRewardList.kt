/*
 * Turns each reward config into a RewardItem, keeping the config order.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

import cn.zalvatec.koudai.main.ui.cash.config.RewardConfigManager
import cn.zalvatec.koudai.main.ui.cash.model.RewardItem

fun CashViewModel.buildRewardList(): List<RewardItem> {
    return RewardConfigManager.getRewardConfigs().map { config ->
        RewardItem(
            "reward_${config.durationSeconds}",
            config.coinAmount,
            config.duration,
            config.durationSeconds,
            config.claimed
        )
    }
}
