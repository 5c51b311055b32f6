package cn.zalvatec.koudai.main.ui.earnings

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.CoinPlayUtils
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.WeChatPayCallbackManager
import cn.zalvatec.koudai.databinding.ActivityMyEarningsBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.dialogs.NewComerDialog
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.CheckInTask
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem
import cn.zalvatec.koudai.main.ui.earnings.dialogs.WithdrawalResultDialog
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import cn.zalvatec.koudai.main.utils.PublicUtils
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

class MyEarningsActivity : BaseActivity<ActivityMyEarningsBinding, MyEarningsViewModel>() {

    private var checkInData: NewComerItem? = null

    private var checkInPatchIndices: Map<String, Any>? = null

    private var checkInTaskList: List<CheckInTask>? = null

    private var isCancel = false

    private var isNewFlow = false

    private var selectedWithdrawalIndex = -1

    private val withdrawalOptions: MutableList<WithdrawConfigItem> = ArrayList()

    private var wasAuthorizedBeforeWithdraw = false

    /** 听书现金领现是否已点选 */
    private var isListenCashWithdrawSelected = false

    /** 听书现金领现最低提现阈值（分） */
    private val listenCashMinWithdrawFen: Long

    /** 防重复提交标志：提现过程中禁止再次触发 */
    private val isWithdrawing = AtomicBoolean(false)

    /** 同一次领现周期结果 UI 只允许消费一次，避免生命周期补拉/重复回调导致同一笔提现重复弹框 */
    private val withdrawResultUiConsumed = AtomicBoolean(false)

    /** 微信支付回调 */
    private val withdrawPayCallback =
        WithdrawPayCallback(this)

    companion object {
        @JvmStatic
        fun createIntent(context: Context, type: String): Intent {
            val intent = Intent(context, MyEarningsActivity::class.java)
            intent.putExtra("extra_newcomer_item", type)
            return intent
        }

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyEarningsActivity::class.java))
        }

        @JvmStatic
        fun start(context: Context, type: String) {
            context.startActivity(createIntent(context, type))
        }
    }

    /**
     * 处理听书现金领现提现（首选项勾选命中分支）
     */
    private fun handleListenCashWithdraw() {
        // Missing asset info counts as zero fen, which always falls below the minimum and shows
        // the insufficient-balance toast.
        val listenCashFen = assetInfo?.listenCashFen ?: 0L
        // The yuan value is used for the progress page and tracking; the string form is for the
        // success dialog text.
        val amountYuan = MoneyUtils.fenToYuan(listenCashFen.toInt())
        val amountStr = MoneyUtils.fenToYuanString(listenCashFen)

        if (listenCashFen < listenCashMinWithdrawFen) {
            ToastUtils.showShort("余额不足")
            return
        }

        // The cycle must begin before the withdraw starts so the result of this withdraw is not
        // treated as already consumed by the duplicate-result guard.
        beginWithdrawResultCycle()
        // Authorization is snapshotted before the request, so the result handler can compare it
        // with the state reported afterwards.
        wasAuthorizedBeforeWithdraw = assetInfo?.authorizationStatus == true
        WeChatPayCallbackManager.registerCallback(withdrawPayCallback)
        // 优先记录本次提现类型，供结果事件直接映射到对应弹窗
        currentWithdrawType = "listen_cash"

        if (assetInfo?.authorizationStatus == true) {
            lifecycleScope.launch {
                runAuthorizedInPageWithdrawLocked {
                    // 已授权用户：页内发起提现
                    WithdrawalProgressActivity.start(
                        this@MyEarningsActivity,
                        amount = amountYuan,
                        isNewUser = false,
                        isNewComerFlow = this@MyEarningsActivity.isNewFlow,
                        isListenCashFlow = true,
                        isTomorrowFlow = false
                    )

                    // 发起听书现金领现提现
                    viewModel.withdrawListenCash()
                }
            }
        } else {
            launchUnauthorizedWithdraw(
                createWithdrawIntent = {
                    WithdrawalProgressActivity.createIntent(
                        this@MyEarningsActivity,
                        amount = amountYuan,
                        isNewUser = false,
                        isNewComerFlow = isNewFlow,
                        isListenCashFlow = true,
                        isTomorrowFlow = false
                    )
                },
                fireWithdrawRequest = { viewModel.withdrawListenCash() },
                onSuccess = {
                    trackWithdrawSysResult(true, amountYuan)
                    showAuthorizedWithdrawSuccessDialog(amountStr)
                },
                onApiFailure = { reasonCode ->
                    if (!reasonCode) {
                        // Failure is tracked as an API failure only when the reason flag is false.
                        trackWithdrawSysResult(false, amountYuan, "api_fail")
                    }
                }
            )
        }
    }

    /**
     * 新人弹窗按钮点击处理（签到/提现逻辑）
     */
    private fun handleNewComerDialogButtonClick(dialog: NewComerDialog) {
        val newComerItem = checkInData ?: return
        val buttonText = PublicUtils.checkInButtonText(newComerItem, true)

        when {
            // The button text is matched by substring in this order. "补签" and "看视频"/"明日" are
            // checked before the plain "签到", so a text containing both goes to the earlier branch.
            buttonText.contains("补签") -> {
                // The dialog's unchecked indices are kept in a field. The "index" entry is passed
                // as the ad target and becomes null if it is not an Int.
                checkInPatchIndices = dialog.getUncheckedTaskIndices()
                RewardAdManager.launch(
                    this,
                    AdSlotKey.CHECK_IN_PATCH.adKey,
                    RewardAdManager.AdScene.NEW_COMER_CHECK_IN,
                    targetIndex = checkInPatchIndices?.get("index") as? Int
                )
            }

            buttonText.contains("看视频") || buttonText.contains("明日") -> {
                RewardAdManager.launch(
                    this,
                    AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey,
                    RewardAdManager.AdScene.NEW_COMER_VIDEO_REWARD,
                    -1
                )
            }

            buttonText.contains("去提现") -> {
                // The dialog is dismissed silently before withdrawing, so its normal dismiss
                // handling does not run.
                dialog.dismissSilently()
                handleWithdraw()
            }

            buttonText.contains("签到") -> {
                viewModel.checkIn { isSuccess ->
                    if (isSuccess) {
                        CoinPlayUtils.playAudio(this)
                        ToastUtils.showShortGoldCoin(newComerItem.todayCoin.toString())
                        // Assets are reloaded after a successful check-in so the balance and task
                        // state reflect the reward.
                        loadAssetInfo()
                    } else {
                        ToastUtils.showShort("签到失败，请稍候再试")
                    }
                }
            }

            else -> {
                LogCatUtils.w("MyEarningsActivity", "Unknown check-in button: $buttonText")
            }
        }
    }

    // 提现相关状态
    private var assetInfo: AssetInfo? = null

    /** 本次提现类型，供结果处理映射到对应弹窗 */
    private var currentWithdrawType: String? = null

    /**
     * 处理提现逻辑
     *
     * 设计决策：提现前统一检查余额是否足够，余额不足时弹出弹窗展示差额。
     */
    private fun handleWithdraw() {
        // A withdraw already in progress blocks new attempts, including repeated taps from the
        // newcomer dialog.
        if (isWithdrawing.get()) {
            return
        }
        // 听书现金领现：独立提现分支
        if (isListenCashWithdrawSelected) {
            handleListenCashWithdraw()
            return
        }

        // A selection of -1 means nothing is chosen; indices outside the current option list are
        // rejected the same way.
        if (selectedWithdrawalIndex < 0 || selectedWithdrawalIndex >= withdrawalOptions.size) {
            ToastUtils.showShort("请选择提现金额")
            return
        }

        val item = withdrawalOptions[selectedWithdrawalIndex]

        // 明日提现选项
        if (item.isTomorrow) {
            // 校验当前是否可提
            if (assetInfo?.isTomorrowWithdrawable == true) {
                launchTomorrowWithdraw()
            } else {
                ToastUtils.showShort("明日可以提现哦~")
            }
            return
        }

        // Cash is stored in fen and converted to yuan for comparison; missing asset info gives a
        // balance of zero.
        val currentBalance = assetInfo?.let { MoneyUtils.fenToYuan(it.cash.toInt()) } ?: 0.0

        // 签到周期提现不需要余额校验
        if (!item.isCheckIn) {
            val withdrawAmount = resolveWithdrawAmountYuan(item, selectedWithdrawalIndex)
            val shortage = withdrawAmount - currentBalance
            // The shortage is in yuan. For example, a 10-yuan option with an 8.5-yuan balance
            // shows a 1.5-yuan shortage.
            if (shortage > 0) {
                showInsufficientBalanceDialog(shortage)
                return
            }
        }

        // Branch order matters: check-in first, then the option at index 0, then the "20" option,
        // then normal withdrawal. An option at index 0 whose mount is "20" goes to the
        // first-option handler.
        if (item.isCheckIn) {
            handleCheckInWithdraw(item)
        } else if (selectedWithdrawalIndex == 0) {
            handleFirstOption(item)
        } else if (item.mount == "20") {
            handleTwentyYuanWithdraw(item)
        } else {
            handleNormalWithdraw(item)
        }
    }



    /**
     * 处理普通提现
     */
    private fun handleNormalWithdraw(item: WithdrawConfigItem) {
        if (!checkBalanceSufficient(item)) {
            return
        }
        launchWithdraw(item)
    }

    /**
     * 处理20元提现
     *
     * 设计决策：20元提现需要根据签到任务进度和广告进度显示不同弹窗，
     * 而非仅校验余额。因此保留独立的校验逻辑。
     */
    private fun handleTwentyYuanWithdraw(item: WithdrawConfigItem) {
        if (!checkBalanceSufficient(item)) {
            return
        }

        if (!viewModel.areAllTasksCheckedIn(checkInTaskList ?: emptyList())) {
            val checkedCount = viewModel.countCheckedInTasks(checkInTaskList)
            showSignInProgressDialog(
                checkedCount + (if (checkInData?.continuousRound == 2) 7 else 0),
                100,
                item.mount
            )
            return
        }

        // Without asset info this path ends silently after the check-in gate.
        val info = assetInfo ?: return
        // The ad task counts as done once the count reaches the configured count.
        if (info.adCount >= info.adCountConfig) {
            showWithdrawalStatusDialog("恭喜完成全部提现任务", "联系客服完成20元提现", "联系客服")
        } else {
            showExchangeRestrictionDialog()
        }
    }

    /**
     * 消费 [WithdrawalProgressActivity] 暂存的提现结果，并按提现类型展示成功或失败弹窗。
     */
    private fun handleWithdrawalResult() {
        // Returns early when no result is pending, so only one stashed result is consumed; the
        // finally block still ends the in-page withdraw state on every path, including this early
        // return and exceptions.
        try {
            val companion = WithdrawalProgressActivity.Companion
            val isSuccess = companion.getAndClearWithdrawResult() ?: return
            // Only the first consumer in a withdraw cycle shows UI. Later calls still drain the
            // pending amount, mount and authorization, so stale values cannot leak into the next
            // cycle's dialog.
            if (!withdrawResultUiConsumed.compareAndSet(false, true)) {
                companion.getAndClearPendingAmount()
                companion.getAndClearPendingMount()
                companion.getAndClearPendingAuthorized()
                debugWithdrawToast("调试-跳过重复结果消费(已展示过)")
                return
            }
            val pendingAmount = companion.getAndClearPendingAmount()
            val pendingMount = companion.getAndClearPendingMount()
            val pendingAuthorized = companion.getAndClearPendingAuthorized()
            val withdrawType = currentWithdrawType
            val tomorrowActual = assetInfo?.tomorrowActualAmount
            debugWithdrawToast(
                "调试-结果消费 success=$isSuccess amount=$pendingAmount mount=$pendingMount type=$withdrawType" +
                    " tomorrowActual=$tomorrowActual auth=$pendingAuthorized/$wasAuthorizedBeforeWithdraw"
            )
            val balanceStr = currentBalanceStr()
            // A cancelled withdraw always shows the failure dialog, even if the stored result says
            // success.
            if (isCancel) {
                LogCatUtils.d("取消提现")
                showFailureByType(withdrawType, balanceStr)
                currentWithdrawType = null
                return
            }
            // Pending amount is in yuan; it is scaled to fen for formatting, e.g. 0.3 yuan becomes
            // 30 fen. A missing amount formats as zero.
            val amountStr = MoneyUtils.fenToYuanString(((pendingAmount ?: 0.0) * 100).toLong())
            if (isSuccess) {
                if (withdrawType == "new_user") {
                    markNewUserWithdrawCompleted()
                }
                if (withdrawType == "check_in") {
                    markCheckInWithdrawnLocally()
                }
                val dialogAmount = resolveSuccessDialogAmount(withdrawType, pendingMount, pendingAmount, amountStr)
                if (isWithdrawAuthorized(pendingAuthorized)) {
                    showAuthorizedWithdrawSuccessDialog(dialogAmount)
                } else if (isNewFlow) {
                    showWithdrawalResultDialog(
                        true,
                        dialogAmount,
                        if (isTomorrowWithdrawType(withdrawType)) {
                            // Tomorrow-type results show the remaining balance after deducting the
                            // tomorrow amount, instead of the withdrawn amount.
                            currentBalanceStr(resolveTomorrowWithdrawYuan(pendingMount, pendingAmount))
                        } else {
                            withdrawalResultCardAmount(withdrawType, pendingAmount)
                        },
                        if (withdrawType == "listen_cash") "听书领现金" else "明日可提",
                        withdrawType,
                        when (withdrawType) {
                            "check_in" -> WithdrawalResultDialog.WithdrawType.CHECKIN_7DAY
                            "listen_cash" -> null
                            else -> WithdrawalResultDialog.WithdrawType.TOMORROW
                        }
                    )
                } else {
                    val isUnlimited = isUnlimitedWithdrawResult(withdrawType)
                    val withdrawYuan = if (isUnlimited) {
                        unlimitedSuccessWithdrawYuan(pendingMount, pendingAmount)
                    } else {
                        pendingAmount ?: 0.0
                    }
                    val mainAmount = if (isUnlimited) {
                        unlimitedSuccessMainAmount(pendingMount, pendingAmount)
                    } else {
                        amountStr
                    }
                    val cardAmount = withdrawalResultCardAmount(withdrawType, withdrawYuan)
                    val cardTitle = if (withdrawType == "listen_cash") "听书领现金" else "每日不限次提现"
                    val successType = if (withdrawType == "check_in") {
                        // Round 2 of continuous check-in maps to the 14-day dialog; any other
                        // round maps to the 7-day one.
                        if (checkInData?.continuousRound == 2) {
                            WithdrawalResultDialog.WithdrawType.CHECKIN_14DAY
                        } else {
                            WithdrawalResultDialog.WithdrawType.CHECKIN_7DAY
                        }
                    } else {
                        WithdrawalResultDialog.WithdrawType.UNLIMITED
                    }
                    showWithdrawalResultDialog(true, mainAmount, cardAmount, cardTitle, withdrawType, successType)
                }
            } else {
                showFailureByType(withdrawType, balanceStr)
            }
            // Clearing the type ends this cycle's mapping, so a later result without a new type
            // set cannot reuse it.
            currentWithdrawType = null
        } finally {
            endInPageWithdraw()
        }
    }
}
