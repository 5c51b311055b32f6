/*
 * Reacts to each reward-ad result by scene. It refreshes assets and video-task status, queues a
 * coin dialog once per video-task event, and finishes a deferred listen-cash claim. It also marks
 * the extra-listening reward claimed. The adKey check is a separate if, so it can fire alongside a
 * scene branch.
 */
package cn.zalvatec.koudai.main.ui.cash

import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.PendingDialogScheduler
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager.AdScene
import cn.zalvatec.koudai.main.utils.PlaybackTimeManager

internal suspend fun CashFragment.observeRewardAdResult() {
    // collect suspends for as long as the calling coroutine lives.
    RewardAdManager.rewardResultFlow.collect { result ->
        // OTHER 场景静默刷新；视频任务奖励额外排队弹出领取弹窗。
        if (result.success && result.rewardAmount > 0 && result.scene == AdScene.OTHER) {
            // 领取成功 → 不延迟，直接刷新金币与任务状态
            refreshAssetInfo()
            refreshVideoTaskStatus()
        } else if (result.success && result.rewardAmount > 0 && result.scene == AdScene.VIDEO_TASK){
            // 幂等：对同一次广告只弹一次领取弹窗。
            if (RewardAdManager.markGlobalRewardHandledIfNew(result.eventId)) {
                LogCatUtils.d("CashFragment observeRewardAdResult: $result")
                ToastUtils.showShortGoldCoin(result.rewardAmount.toString())

                val scene = result.scene
                PendingDialogScheduler.enqueue(
                    tag = "CashFragmentReceiveCoinDialog",
                    factory = DrinkWaterObserverFunction(scene, 2)
                )
            }
            // The refresh runs even for an already-handled event id; only the toast and dialog are
            // deduplicated.
            refreshAssetInfo()
            refreshVideoTaskStatus()
        }
        // 听歌赚钱：广告回传后完成领取
        if (result.scene == AdScene.LISTEN_CASH_CLAIM &&
            RewardAdManager.markGlobalRewardHandledIfNew(result.eventId)
        ) {
            LogCatUtils.d("ListenCashAnim", "adResult success=${result.success} publisherRevenue=${result.publisherRevenue} rmbEcpm=${result.rmbEcpm}")
            if (!result.success) {
                // 广告失败或未观看完成：重置延迟状态
                assetHeaderSection.resetListenCashDefer()
            }
            // Reached for failed ads too, so the view model gets the outcome either way.
            // markGlobalRewardHandledIfNew is only called for LISTEN_CASH_CLAIM results because
            // the scene test short-circuits first.
            getCashViewModel().completeListenCashClaimAfterAd(result.success, result.rmbEcpm, result.publisherRevenue)
        }
        // 额外收听奖励广告看完后：标记已领取并按当前播放时长刷新。
        if (result.success && result.rewardAmount > 0 && result.adKey == AdSlotKey.LISTEN_EXTRA.adKey) {
            listenExtraEarnSection.setExtraListenerClaimed()
            // Re-renders from the current playback time held by PlaybackTimeManager.
            listenExtraEarnSection.update(PlaybackTimeManager.getInstance().playbackTime.value, true)
        }
    }
}
