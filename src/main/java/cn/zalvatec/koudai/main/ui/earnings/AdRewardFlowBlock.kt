/*
 * Feeds reward-ad results to the earnings activity: start consumes a stale withdrawal-speed replay
 * first, then hands each result to RewardResultCollector.
 */
package cn.zalvatec.koudai.main.ui.earnings

import cn.zalvatec.koudai.main.ui.ad.RewardAdManager

/**
 * 激励广告结果流的收集块。
 */
class AdRewardFlowBlock(private val activity: MyEarningsActivity) {

    /** 先消费空闲时遗留的提速广告回放，再持续收集激励广告结果。 */
    suspend fun start() {
        activity.consumeStaleWithdrawalSpeedReplayIfIdle()
        RewardAdManager.rewardResultFlow.collect(RewardResultCollector(activity))
    }
}
