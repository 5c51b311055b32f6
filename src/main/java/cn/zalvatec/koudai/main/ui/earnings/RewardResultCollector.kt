/*
 * Routes each reward-ad result to a scene-specific handler that updates the earnings activity, and
 * ignores any scene not listed. Every handler except WITHDRAWAL_SPEED drops unsuccessful results.
 * WITHDRAW, NEW_COMER_VIDEO_REWARD and EARNINGS_PAGE continue only when
 * RewardAdManager.markEarnDialogHandledIfNew returns true for the eventId, so a false return stops
 * them before any refresh, toast or dialog. Follow-up dialogs are queued through
 * PendingDialogScheduler under the key WatchAnotherVideo, with the companion functions as
 * factories.
 */
package cn.zalvatec.koudai.main.ui.earnings

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import cn.veldelor.lib_base.utils.CoinPlayUtils
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.PendingDialogScheduler
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager.RewardResult
import cn.zalvatec.koudai.main.ui.cash.dialogs.WatchAnotherVideoEarnDialog
import kotlinx.coroutines.flow.FlowCollector

/**
 * 激励广告结果处理：按 [RewardAdManager.AdScene] 分发 UI 回调。
 */
class RewardResultCollector(private val activity: MyEarningsActivity) : FlowCollector<RewardResult> {

    override suspend fun emit(result: RewardResult) {
        when (result.scene) {
            RewardAdManager.AdScene.WITHDRAW -> handleWithdrawStandard(result)
            RewardAdManager.AdScene.NEW_COMER_VIDEO_REWARD -> handleNewComerVideoReward(result)
            RewardAdManager.AdScene.UNLOCK_WITHDRAW_VIDEO -> handleUnlockWithdrawVideo(result)
            RewardAdManager.AdScene.EARNINGS_PAGE -> handleEarningsPage(result)
            RewardAdManager.AdScene.WITHDRAWAL_SPEED -> handleWithdrawalSpeed(result)
            RewardAdManager.AdScene.NEW_COMER_CHECK_IN -> handleNewComerCheckIn(result)
            else -> {}
        }
    }

    /** WITHDRAW */
    private suspend fun handleWithdrawStandard(result: RewardResult) {
        LogCatUtils.d("RewardAdManager.rewardResultFlow", result)
        if (!result.success) return
        if (!RewardAdManager.markEarnDialogHandledIfNew(result.eventId)) return
        activity.loadAssetInfo()
        if (activity.isNewFlow) {
            ToastUtils.showShortGoldCoin(result.rewardAmount.toString())
        }
        // Queued rather than shown at once; the factory later receives a FragmentActivity, but the
        // dialog is configured against the captured MyEarningsActivity.
        PendingDialogScheduler.enqueue("WatchAnotherVideo") { fragmentActivity ->
            createUnlimitedEarnDialog(result, activity, fragmentActivity)
        }
        CoinPlayUtils.playAudio(activity)
    }

    /** NEW_COMER_VIDEO_REWARD */
    private fun handleNewComerVideoReward(result: RewardResult) {
        if (!result.success) return
        if (!RewardAdManager.markEarnDialogHandledIfNew(result.eventId)) return
        // A non-positive reward falls back to checkInData.adRewardAmount, then to 0: rewardAmount
        // 0 with adRewardAmount 50 shows 50, while rewardAmount 30 shows 30 regardless.
        val displayAmount = result.rewardAmount.takeIf { it > 0 } ?: activity.checkInData?.adRewardAmount ?: 0
        CoinPlayUtils.playAudio(activity)
        ToastUtils.showShortGoldCoin(displayAmount.toString())
        activity.loadAssetInfo()
        activity.viewModel.loadCheckInData()
        PendingDialogScheduler.enqueue("WatchAnotherVideo") { fragmentActivity ->
            createSceneDialog(result, fragmentActivity)
        }
    }

    /** UNLOCK_WITHDRAW_VIDEO — 成功后把按钮文案改为“立即提现”。 */
    private fun handleUnlockWithdrawVideo(result: RewardResult) {
        if (!result.success) return
        activity.binding.btnWithdraw.text = "立即提现"
    }

    /**
     * EARNINGS_PAGE — 刷新资产并弹出领取金币弹窗。
     */
    private fun handleEarningsPage(result: RewardResult) {
        if (!result.success) return
        if (!RewardAdManager.markEarnDialogHandledIfNew(result.eventId)) return
        activity.loadAssetInfo()
        // Shown directly rather than through PendingDialogScheduler, and with the raw rewardAmount
        // even when it is 0.
        activity.showReceiveCoinDialog(result.rewardAmount)
    }

    /**
     * WITHDRAWAL_SPEED — 提速广告回调。
     *
     * <p>已处理过的 [RewardResult.eventId] 直接忽略；页面未在等待提速广告结果时只标记为已处理。</p>
     */
    private fun handleWithdrawalSpeed(result: RewardResult) {
        // Checked before the success flag, so an event already handled is ignored whatever its
        // outcome.
        if (RewardAdManager.isWithdrawalSpeedEventHandled(result.eventId)) return
        // When the page isn't waiting for a speed ad, the result is only marked handled, with no
        // UI change, so a later replay of the same eventId stops at the check above.
        if (!activity.isAwaitingWithdrawalSpeedAdResult()) {
            RewardAdManager.markWithdrawalSpeedUiHandledIfNew(result.eventId)
            return
        }
        when {
            // Branch order matters: success wins, then a load error ends the attempt with a toast,
            // and any other failure keeps the attempt open.
            result.success -> activity.handleWithdrawalSpeedAdSuccess()
            result.isLoadError -> {
                // Marked before the failure callback, so a replay of this load error returns at
                // the first check.
                RewardAdManager.markWithdrawalSpeedUiHandledIfNew(result.eventId)
                activity.handleWithdrawalSpeedAdFailure(showToast = true)
            }
            else -> {
                // 失败但不是加载错误：开启延迟成功窗口并安排重试
                activity.startWithdrawalSpeedLateSuccessWindow()
                activity.scheduleWithdrawalSpeedSuccessRetry()
            }
        }
    }

    /** NEW_COMER_CHECK_IN */
    private fun handleNewComerCheckIn(result: RewardResult) {
        if (!result.success) return
        // The safe cast means a missing map, a missing key or a non-Int value all give null and
        // fall through to the next choice.
        val patchMount = activity.checkInPatchIndices?.get("mount") as? Int
        // Priority runs the patched day's reward, then a positive reward, then today's check-in coin, then 0.
        val displayAmount = patchMount ?: result.rewardAmount.takeIf { it > 0 } ?: activity.checkInData?.todayCoin ?: 0
        CoinPlayUtils.playAudio(activity)
        ToastUtils.showShortGoldCoin(displayAmount.toString())
        activity.loadAssetInfo()
        activity.viewModel.loadCheckInData()
    }

    companion object {
        /** WITHDRAW */
        private fun createUnlimitedEarnDialog(
            result: RewardResult,
            activity: MyEarningsActivity,
            @Suppress("UNUSED_PARAMETER") activityForDialog: FragmentActivity
        ): androidx.fragment.app.DialogFragment {
            val dialog = WatchAnotherVideoEarnDialog.newInstance(result.scene)
            // The old flow attaches the unlimited subtitle when needed and keeps the dialog in
            // activeUnlimitedDialog; the new flow returns it untouched.
            if (!activity.isNewFlow) {
                activity.attachUnlimitedSubtitleIfNeeded(dialog)
                activity.activeUnlimitedDialog = dialog
            }
            return dialog
        }

        /** NEW_COMER_VIDEO_REWARD */
        private fun createSceneDialog(
            result: RewardResult,
            @Suppress("UNUSED_PARAMETER") activity: FragmentActivity
        ): androidx.fragment.app.DialogFragment {
            return WatchAnotherVideoEarnDialog.newInstance(result.scene)
        }
    }
}
