package cn.zalvatec.koudai.main.ui.earnings

import android.content.Context
import android.content.Intent
import android.view.Gravity
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.PendingDialogScheduler
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.R
import cn.zalvatec.koudai.databinding.ActivityMyEarningsBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.dialogs.ConvertCashResultDialog
import cn.zalvatec.koudai.main.ui.cash.dialogs.ExchangeRestrictionDialog
import cn.zalvatec.koudai.main.ui.cash.dialogs.WatchAnotherVideoEarnDialog
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.dialogs.CustomDialog
import cn.zalvatec.koudai.main.ui.dialogs.SignInRewardDialog
import cn.zalvatec.koudai.main.ui.earnings.dialogs.WithdrawalResultDialog
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import cn.zalvatec.koudai.main.utils.track.GlobalTracker
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import cn.zalvatec.tracker.Tracker
import kotlinx.coroutines.launch

class MyEarningsActivity : BaseActivity<ActivityMyEarningsBinding, MyEarningsViewModel>() {

    private var assetInfo: AssetInfo? = null
    private var checkInData: NewComerItem? = null
    private var isNewFlow = false
    private var currentWithdrawType: String? = null

    private fun showSpeedUpSuccessDialog() {
        // Guards against stacking a second copy when this is triggered again while the dialog is
        // still showing; the tag must match the one passed to show below.
        if (supportFragmentManager.findFragmentByTag("SpeedUpSuccessDialog") != null) return
        // Missing asset info or a non-numeric cash string reports 0.0 to tracking instead of
        // failing.
        val amount = assetInfo?.withdrawableCash?.toDoubleOrNull() ?: 0.0
        Tracker.trackExposure("withdraw", "cashout_speedup_success_popup", mapOf("amount" to amount))
        CustomDialog(
            this,
            "加速成功",
            "平台已打款，请注意查收微信钱包",
            "",
            null,
            "做任务赚更多",
            {
                Tracker.trackClick("withdraw", "cashout_speedup_success_task_btn")
                // Navigation runs in lifecycleScope while finish() is called right after without
                // waiting for it.
                lifecycleScope.launch { navigateToHome() }
                finish()
            }
        ).apply {
            setGravityMessage(Gravity.CENTER)
            setContentTextSize(18f)
            setButtonHeight(54)
            setButtonTextSize(20f)
            setOnCloseListener {
                Tracker.trackClick("withdraw", "cashout_speedup_success_close")
            }
            showCloseButton()
            show(supportFragmentManager, "SpeedUpSuccessDialog")
        }
    }

    private fun showInsufficientBalanceDialog(shortfallYuan: Double) {
        // Clamps a zero or negative shortfall to 0.0 so the message never reads as a negative
        // amount, e.g. -1.5 shows "再赚0.00元".
        val gap = if (shortfallYuan > 0) shortfallYuan else 0.0
        val ab = WithdrawTracker.abGroup(isNewFlow)
        Tracker.trackExposure("withdraw", "cashout_insufficient_popup", mapOf("gap_amount" to gap, "ab_group" to ab))
        CustomDialog(
            this,
            "余额不足",
            String.format("再赚%.2f元可微信提现", gap),
            "",
            null,
            "继续做任务赚钱",
            {
                Tracker.trackClick("withdraw", "cashout_insufficient_task_btn", mapOf("gap_amount" to gap))
                lifecycleScope.launch { navigateToHome() }
                finish()
            }
        ).apply {
            setGravityMessage(Gravity.CENTER)
            setOnCloseListener {
                Tracker.trackClick("withdraw", "cashout_insufficient_close")
            }
            showCloseButton()
            show(supportFragmentManager, "InsufficientBalanceDialog")
        }
    }

    /**
     * Defaults let callers show a success result with only the flag; withdrawType falls back to
     * the type of the withdrawal currently in progress.
     */
    private fun showWithdrawalResultDialog(
        isSuccess: Boolean = true,
        mainAmount: String = "0.3",
        cardAmount: String = "5.00",
        cardTitle: String = "已打款，继续提现",
        withdrawType: String? = currentWithdrawType,
        successType: WithdrawalResultDialog.WithdrawType? = null
    ) {
        LogCatUtils.d(isSuccess, mainAmount, cardAmount, cardTitle, withdrawType)
        debugWithdrawToast("调试-普通结果弹窗 success=$isSuccess main=$mainAmount card=$cardAmount type=$withdrawType")
        // Only "check_in" gets the sign-in subtitle; every other type, including null, gets the
        // video subtitle.
        val subtitle = if (withdrawType == "check_in") "签到天数越多 提现金额越高" else "看视频越多 提现金额越高"
        val dialog: WithdrawalResultDialog
        if (isSuccess) {
            val mainVal = mainAmount.toDoubleOrNull() ?: 0.0
            // The amount is recorded when the success dialog is built, before the user interacts
            // with it; an unparseable amount records 0.0.
            WithdrawTracker.recordWithdrawAmount(mainVal, false)
            dialog = WithdrawalResultDialog.newSuccessInstance(
                mainAmount = mainAmount,
                cardAmount = cardAmount,
                cardTitle = cardTitle,
                subtitle = subtitle,
                withdrawType = successType
            )
        } else {
            // The failure reason is inferred from the card title text, so any title containing
            // "签到" counts as a sign-in failure; the same rule is repeated in both listeners below
            // and must stay in step with it.
            val reason = if (cardTitle.contains("签到")) "need_signin" else "need_video"
            val ab = WithdrawTracker.abGroup(isNewFlow)
            Tracker.trackExposure("withdraw", "cashout_fail_popup", mapOf("reason" to reason, "tier" to mainAmount, "ab_group" to ab))
            dialog = WithdrawalResultDialog.newFailureInstance(
                mainAmount = mainAmount,
                cardAmount = cardAmount,
                cardTitle = cardTitle,
                subtitle = subtitle
            )
        }
        dialog.setOnConfirmClickListener {
            if (isSuccess) {
                val mainVal = mainAmount.toDoubleOrNull() ?: 0.0
                WithdrawTracker.trackAction("do_task", mainVal)
                lifecycleScope.launch { navigateToHome() }
            } else {
                val reason = if (cardTitle.contains("签到")) "need_signin" else "need_video"
                WithdrawTracker.trackConfirm("confirm", reason)
            }
        }
        dialog.setOnCloseClickListener {
            if (isSuccess) {
                WithdrawTracker.trackAction("close")
            } else {
                val reason = if (cardTitle.contains("签到")) "need_signin" else "need_video"
                WithdrawTracker.trackConfirm("close", reason)
            }
        }
        // Resetting the selected option happens only on success, before the dialog is shown, so
        // the page behind reflects the first option once it closes.
        if (isSuccess) {
            selectFirstWithdrawOption()
        }
        dialog.show(supportFragmentManager, "WithdrawalResultDialog")
    }

    companion object {
        private const val EXTRA_NEWCOMER_ITEM = "extra_newcomer_item"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, MyEarningsActivity::class.java)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, type: String) {
            context.startActivity(createIntent(context, type))
        }

        @JvmStatic
        fun createIntent(context: Context, type: String): Intent {
            val intent = Intent(context, MyEarningsActivity::class.java)
            intent.putExtra(EXTRA_NEWCOMER_ITEM, type)
            return intent
        }
    }

    private fun showFailureByType(type: String?, mainAmount: String) {
        // The new flow uses one generic failure title for every type; only the old flow varies the
        // title by type.
        if (isNewFlow) {
            showWithdrawalResultDialog(
                isSuccess = false,
                mainAmount = mainAmount,
                cardAmount = currentBalanceStr(),
                cardTitle = "提现失败",
                withdrawType = type
            )
        } else {
            if (type == "check_in") {
                // A continuous round of 2 needs a longer streak; any other round, or missing
                // check-in data, falls back to the 7-day text.
                val title = if (checkInData?.continuousRound == 2) "再签到14天可提现" else "再签到7天可提现"
                showWithdrawalResultDialog(
                    isSuccess = false,
                    mainAmount = mainAmount,
                    cardAmount = currentBalanceStr(),
                    cardTitle = title,
                    withdrawType = type
                )
            } else if (type == "listen_cash") {
                showWithdrawalResultDialog(
                    isSuccess = false,
                    mainAmount = mainAmount,
                    cardAmount = currentBalanceStr(),
                    cardTitle = "听书领现金",
                    withdrawType = type
                )
            } else {
                showWithdrawalResultDialog(
                    isSuccess = false,
                    mainAmount = mainAmount,
                    cardAmount = currentBalanceStr(),
                    cardTitle = "每日不限次可提现",
                    withdrawType = type
                )
            }
        }
    }

    private fun showConvertCashResultDialog(isSuccess: Boolean, cashAmount: Long = 0) {
        val dialog = if (isSuccess) {
            ConvertCashResultDialog.newSuccessInstance(cashAmount)
        } else {
            ConvertCashResultDialog.newFailureInstance()
        }
        dialog.scene = RewardAdManager.AdScene.EARNINGS_PAGE
        dialog.show(supportFragmentManager, "ConvertCashResultDialog")
    }

    private fun showExchangeRestrictionDialog() {
        // Nothing is shown while asset info has not loaded.
        assetInfo?.let { info ->
            val dialog = ExchangeRestrictionDialog()
            dialog.setConfig(
                ExchangeRestrictionDialog.Config(
                    false,
                    true,
                    false,
                    null,
                    "看视频赚金币",
                    0L,
                    true,
                    RewardAdManager.AdScene.OTHER,
                    info.adCount.toDouble(),
                    info.adCountConfig - info.adCount,
                    info.adCountConfig,
                    "累计看视频${info.adCountConfig}个，还差${info.adCountConfig - info.adCount}个视频",
                    false,
                    "${info.adCountConfig - info.adCount}/${info.adCountConfig}",
                    "看视频得金币",
                    null
                )
            )
            dialog.show(supportFragmentManager, "ExchangeRestrictionDialog")
        }
    }

    private fun showReceiveCoinDialog(coinAmount: Int) {
        // Skips once the activity is going away, since neither the toast nor the queued dialog has
        // a live host then.
        if (isFinishing || isDestroyed) return
        try {
            ToastUtils.showShortGoldCoin(coinAmount.toString())
            // The dialog is built lazily by the scheduler under this key rather than shown at
            // once, so it can wait behind other pending dialogs.
            PendingDialogScheduler.enqueue("ReceiveCoinDialog") { _ ->
                val dialog = WatchAnotherVideoEarnDialog.newInstance(RewardAdManager.AdScene.EARNINGS_PAGE)
                // The unlimited-withdrawal subtitle belongs to the old flow only.
                if (!isNewFlow) {
                    attachUnlimitedSubtitleIfNeeded(dialog)
                }
                dialog
            }
        } catch (e: Exception) {
            ToastUtils.showShort("显示奖励弹窗失败")
        }
    }

    private fun showRiskBlockedDialog() {
        CustomDialog(
            this,
            "温馨提示",
            "账号异常，请联系平台客服",
            null,
            null,
            "确认",
            {
                GlobalTracker.trackBanPopupClose("confirm")
            }
        ).apply {
            showCloseButton()
            setCloseButtonListener {
                GlobalTracker.trackBanPopupClose("x")
            }
            setContentTextSize(18f)
            setButtonHeight(54)
            setButtonTextSize(20f)
            // Exposure is tracked just before showing, so it is recorded once per call.
            GlobalTracker.exp("ban_popup")
            show(supportFragmentManager, "RiskBlockedDialog")
        }
    }

    private fun showSignInProgressDialog(currentDays: Int, requiredDays: Int, rewardAmount: String) {
        // Negative remainders are clamped to 0, so a user already past the required days reports 0
        // remaining rather than a negative count.
        val remain = (requiredDays - currentDays).coerceAtLeast(0)
        // The reward text may carry a "元" suffix, which is stripped before parsing; unparseable
        // text falls back to 20.0 for tracking only, while the dialog still receives the raw
        // string.
        val amountVal = rewardAmount.replace("元", "").toDoubleOrNull() ?: 20.0
        Tracker.trackExposure("withdraw", "withdraw20_signin_popup", mapOf("remaining_days" to remain, "required_days" to requiredDays, "amount" to amountVal))
        val dialog = SignInRewardDialog.newInstance(currentDays, rewardAmount)
        dialog.setRequiredDays(requiredDays)
        dialog.setOnDialogClickListener(object : SignInRewardDialog.OnDialogClickListener {
            override fun onDoTaskClick() {
                lifecycleScope.launch { navigateToHome() }
            }

            override fun onDoubleReward() {
                // Action depends on the current stage order status; any other status, or missing
                // asset info, does nothing.
                when (assetInfo?.currentStageOrderStatus) {
                    "WAIT_USER_APPROVE" -> {
                        // Asset info is refreshed right after requesting the double reward,
                        // without waiting for the callback.
                        viewModel.doubleReward("12") { finalAmount ->
                            findViewById<SignProgressBar>(R.id.progress_bar)?.showSuccessState()
                        }
                        viewModel.refreshUserAssetInfo()
                    }
                    "ORDER_SUCCESS" -> if ((assetInfo?.doubleRewardStatus ?: 0) == 0) viewModel.showFreeAd(
                        this@MyEarningsActivity,
                        RewardAdManager.AdScene.SIGN_PROGRESS_DOUBLE_REWARD,
                        {
                            findViewById<SignProgressBar>(R.id.progress_bar)?.showSuccessState()
                        }
                    )
                }
            }

            override fun onWithdraw() {
                // Withdraw and confirm-speed-up take the same path and set the progress bar to the
                // same status afterwards.
                handleSpeedUp("12") {
                    findViewById<SignProgressBar>(R.id.progress_bar)?.setStatus(9)
                }
            }

            override fun onCancelSpeedUp() { viewModel.onCancelSpeedUp() }

            override fun onConfirmSpeedUp() {
                handleSpeedUp("12") {
                    findViewById<SignProgressBar>(R.id.progress_bar)?.setStatus(9)
                }
            }

            override fun onReward() {
                viewModel.onReward("12")
            }
        })
        dialog.show(supportFragmentManager, "sign_in_progress_dialog")
    }
}
