/*
 * Collects reward-ad results for as long as the calling coroutine and the flow last, and shows a
 * toast only for successful withdrawal-unlock videos.
 */
package cn.zalvatec.koudai.main.ui.cash.section.newcomer

import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager

/** 新人提现：看完解锁视频后提示已解锁（提现状态由 NewComerWithdrawSection 刷新）。 */
object NewComerWithdrawManager {
    suspend fun observeRewardAdResult() {
        RewardAdManager.rewardResultFlow.collect { result ->
            if (result.scene == RewardAdManager.AdScene.UNLOCK_WITHDRAW_VIDEO && result.success) {
                ToastUtils.showShort("提现已解锁，快去提现吧")
            }
        }
    }
}
