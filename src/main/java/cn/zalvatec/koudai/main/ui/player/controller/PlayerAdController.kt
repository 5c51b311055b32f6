/*
 * Turns successful video-task reward ad results into a gold-coin toast and a queued coin dialog.
 * observeRewardAdResult launches a coroutine in the given scope that collects
 * RewardAdManager.rewardResultFlow only while the lifecycle owner is at least STARTED. A result
 * passes four checks before any UI is shown: success, a positive amount, the VIDEO_TASK scene, and
 * a global once-per-event check.
 */
package cn.zalvatec.koudai.main.ui.player.controller

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import cn.veldelor.lib_base.utils.PendingDialogScheduler
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 奖励广告结果监听控制器
 * 监听 RewardAdManager 的广告结果，观看完成后提示金币并排队显示领取弹窗
 */
class PlayerAdController(
    private val scope: CoroutineScope,
    private val lifecycleOwner: LifecycleOwner
) {

    fun observeRewardAdResult() {
        scope.launch {
            // repeatOnLifecycle cancels the collection when the owner drops below STARTED and
            // restarts it on the next start; each call to observeRewardAdResult adds another
            // collector.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                RewardAdManager.rewardResultFlow.collect { result ->
                    if (!result.success || result.rewardAmount <= 0) return@collect
                    if (result.scene == RewardAdManager.AdScene.VIDEO_TASK) {
                        // A result whose eventId makes markGlobalRewardHandledIfNew return false
                        // is dropped, so the same event does not toast or queue a dialog twice.
                        if (!RewardAdManager.markGlobalRewardHandledIfNew(result.eventId)) return@collect
                        ToastUtils.showShortGoldCoin(result.rewardAmount.toString())
                        // The scene is captured in a local so the deferred factory builds the
                        // dialog with this result's scene.
                        val scene = result.scene
                        // The dialog is queued under this fixed key instead of being shown
                        // directly; the activity is only supplied when the scheduler invokes
                        // the factory.
                        PendingDialogScheduler.enqueue("PlayerDetailReceiveCoinDialog", factory = { _ ->
                            PlayerDetailReceiveCoinDialog(scene)
                        })
                    }
                }
            }
        }
    }
}
