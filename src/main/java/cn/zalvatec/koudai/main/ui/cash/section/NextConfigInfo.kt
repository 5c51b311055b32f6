/*
 * Pairs a reward config with the summed durations of earlier configs.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import cn.zalvatec.koudai.main.ui.cash.model.RewardConfig

data class NextConfigInfo(val config: RewardConfig, val previousDurationSum: Int)
