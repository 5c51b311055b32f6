/*
 * Reacts to reward ad results, acting only on successful ones with a positive amount from the
 * OTHER scene. A result whose eventId was already marked stops there. Otherwise the amount is
 * shown as a gold-coin toast, and a receive-coin dialog for the scene is queued under a fixed key.
 */
package cn.zalvatec.koudai.main.ui

import cn.veldelor.lib_base.utils.PendingDialogScheduler
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import kotlinx.coroutines.flow.FlowCollector

private object RewardResultCollector : FlowCollector<RewardAdManager.RewardResult> {
    override suspend fun emit(value: RewardAdManager.RewardResult) {
        if (value.success && value.rewardAmount > 0) {
            // 激励视频获得的金币通过Toast展示
            // 先按 eventId 全局去重
            if (value.scene == RewardAdManager.AdScene.OTHER) {
                if (!RewardAdManager.markGlobalRewardHandledIfNew(value.eventId)) {
                    return
                }
                ToastUtils.showShortGoldCoin(value.rewardAmount.toString())
                val scene = value.scene
                PendingDialogScheduler.enqueue("CashFragmentReceiveCoinDialog") {
                    RewardAdManager.showReceiveCoinDialog(scene)
                }
            }
        }
    }
}
