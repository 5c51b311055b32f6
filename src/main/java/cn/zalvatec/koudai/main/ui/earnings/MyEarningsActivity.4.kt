package cn.zalvatec.koudai.main.ui.earnings

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.WeChatPayCallbackManager
import cn.zalvatec.koudai.databinding.ActivityMyEarningsBinding
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.CheckInTask
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import kotlinx.coroutines.launch

class MyEarningsActivity : BaseActivity<ActivityMyEarningsBinding, MyEarningsViewModel>() {

    // 用户信息
    private var assetInfo: AssetInfo? = null
    private var isNewcomer = false
    private var isWithdraw = false
    private var hasCompletedNewUserWithdraw = false // 新人是否已成功提现

    // 签到数据
    private var checkInData: NewComerItem? = null
    private var checkInTaskList: List<CheckInTask>? = null

    // UI状态
    var selectedWithdrawalIndex = -1

    private var wasAuthorizedBeforeWithdraw = false

    private var currentWithdrawType: String? = null
    private var isNewFlow: Boolean = false
    private var pendingWithdrawalSpeedAd: Boolean = false
    private var pendingWithdrawalSpeedUiComplete: Boolean = false
    private var withdrawalSpeedLateSuccessDeadlineMs: Long = 0L

    // 提现时注册到微信支付回调管理器的回调
    private val withdrawPayCallback = object : WeChatPayCallbackManager.PayCallback {
        override fun onPaySuccess() {
        }

        override fun onPayFailed(errCode: Int, errMsg: String?) {
        }
    }

    /**
     * Resets every pending flag, the late-success window and the retry together, so a later
     * success call is ignored until a new ad is pending.
     */
    fun handleWithdrawalSpeedAdFailure(showToast: Boolean = true) {
        pendingWithdrawalSpeedAd = false
        pendingWithdrawalSpeedUiComplete = false
        cancelWithdrawalSpeedUiCompleteFlush()
        clearWithdrawalSpeedLateSuccessWindow()
        cancelWithdrawalSpeedSuccessRetry()
        if (showToast) {
            ToastUtils.showShort("广告未完成，请检查网络后重试")
        }
    }

    fun handleWithdrawalSpeedAdSuccess() {
        // Acts only while an ad is pending and the UI completion has not yet been queued, so a
        // repeated success callback does not run the completion twice.
        if (pendingWithdrawalSpeedAd && !pendingWithdrawalSpeedUiComplete) {
            clearWithdrawalSpeedLateSuccessWindow()
            cancelWithdrawalSpeedSuccessRetry()
            pendingWithdrawalSpeedUiComplete = true
            flushWithdrawalSpeedUiComplete(0)
        }
    }

    fun isAwaitingWithdrawalSpeedAdResult(): Boolean {
        // Stays true from the ad request until the UI completion has been flushed, not only while
        // the ad is showing.
        return pendingWithdrawalSpeedAd || pendingWithdrawalSpeedUiComplete
    }

    private fun isNewUserWithdrawBlocked(item: WithdrawConfigItem): Boolean {
        if (!hasCompletedNewUserWithdraw) return false
        if (!isNewUserWithdrawItem(item)) return false
        ToastUtils.showShort("新人提现已完成")
        return true
    }

    private fun isNewUserWithdrawItem(item: WithdrawConfigItem): Boolean {
        // Without the isNewUser flag, the first option counts as the newcomer option only in the
        // old flow for a newcomer with index 0 selected.
        return item.isNewUser || (!isNewFlow && isNewcomer && selectedWithdrawalIndex == 0)
    }

    private fun isTomorrowWithdrawType(type: String): Boolean {
        return type == "tomorrow"
    }

    private fun isWithdrawAuthorized(authorizedFromProgress: Boolean?): Boolean {
        return wasAuthorizedBeforeWithdraw ||
            assetInfo?.authorizationStatus == true ||
            authorizedFromProgress == true
    }

    private fun isWithdrawalAmountText(text: String): Boolean {
        if (!text.endsWith("元")) return false
        // Needs at least one digit before the trailing 元, so "元" on its own or "最高元" is rejected.
        val core = text.dropLast(1)
        return core.any { it.isDigit() }
    }

    private fun isWithdrawalOptionLocked(item: WithdrawConfigItem, index: Int): Boolean {
        if (item.isCheckIn) {
            if (checkInData?.isWithdrawn == true) return true
            val requiredDays = if (item.isCheckIn14) 14 else 7
            // Adds seven days when continuousRound is 2, so a user in that round with 3 counted
            // tasks has 10 days, enough for a 7-day option but not a 14-day one.
            val checkedDays = viewModel.countCheckedInTasks(checkInTaskList) + if (checkInData?.continuousRound == 2) 7 else 0
            if (checkedDays < requiredDays) return true
        }

        if (!item.isCheckIn && !item.isTomorrow) {
            // Cash is held in fen; 1234 fen becomes 12.34 yuan before comparing with the option
            // amount. Check-in and tomorrow options skip the balance check.
            val currentCash = MoneyUtils.fenToYuan((assetInfo?.cash ?: 0L).toInt())
            if (currentCash < item.amount) return true
        }

        // In the old flow the first slot is locked unless it is the newcomer option or isWithdraw
        // is set.
        if (!isNewFlow && index == 0 && !item.isNewUser && !isWithdraw) return true
        return false
    }

    private fun isWithdrawalSpeedLateSuccessExpired(): Boolean {
        // A deadline of 0 means no window is open, so it never counts as expired.
        return withdrawalSpeedLateSuccessDeadlineMs > 0L &&
            SystemClock.elapsedRealtime() > withdrawalSpeedLateSuccessDeadlineMs
    }

    private fun isWithdrawalSubtitleText(text: String): Boolean {
        return text == "必得" || text == "做任务赚钱" ||
            text == "最高" ||
            (text.startsWith("最高") && text.endsWith("元"))
    }

    /** 签到提现：先校验签到天数，已授权时页内直接提现，否则进入提现进度页 */
    private fun launchCheckInWithdraw(rewardAmountYuan: Double) {
        if (checkInData?.isWithdrawn == true) {
            ToastUtils.showShort("今日已提现，明日再来")
            return
        }

        // Amounts of 10.0 yuan or more need 14 days, so 9.99 needs 7 and 10.00 needs 14;
        // isWithdrawalOptionLocked decides the same by isCheckIn14 rather than by amount, so both
        // rules must stay in step.
        val requiredDays = if (rewardAmountYuan >= 10.0) 14 else 7
        val checkedInDays = viewModel.countCheckedInTasks(checkInTaskList).coerceAtLeast(0) +
            if (checkInData?.continuousRound == 2) 7 else 0
        if (checkedInDays < requiredDays) {
            // Clamped to at least one so the toast never asks for zero or fewer days.
            val needDays = (requiredDays - checkedInDays).coerceAtLeast(1)
            ToastUtils.showShort("签到天数不足，再签到${needDays}天才能提现")
            return
        }

        beginWithdrawResultCycle()
        // Captured before the flow starts so isWithdrawAuthorized still reports true if the stored
        // asset info is refreshed during the withdrawal.
        wasAuthorizedBeforeWithdraw = assetInfo?.authorizationStatus == true
        WeChatPayCallbackManager.registerCallback(withdrawPayCallback)
        currentWithdrawType = "check_in"

        // Formatted once with two decimals so the success dialog shows the same amount in both
        // branches.
        val cashAmountStr = String.format("%.2f", rewardAmountYuan)
        if (assetInfo?.authorizationStatus == true) {
            lifecycleScope.launch {
                // The authorized path withdraws in place, with no progress page.
                runAuthorizedInPageWithdrawLocked {
                    val response = viewModel.withdraw(rewardAmountYuan, false, true)
                    if (response != null && response.code == 200) {
                        trackWithdrawSysResult(true, rewardAmountYuan)
                        markCheckInWithdrawnLocally()
                        showAuthorizedWithdrawSuccessDialog(cashAmountStr)
                    } else {
                        trackWithdrawSysResult(
                            false,
                            rewardAmountYuan,
                            errorCode = "api_fail"
                        )
                        ToastUtils.showShort(response?.message ?: "提现失败，请稍后重试")
                    }
                }
            }
        } else {
            // The builders are passed in unevaluated; the progress intent, the withdraw call and
            // the success handling run only when launchUnauthorizedWithdraw invokes them.
            launchUnauthorizedWithdraw(
                {
                    WithdrawalProgressActivity.createIntent(
                        this,
                        rewardAmountYuan,
                        false,
                        true,
                        false,
                        isNewFlow,
                        false,
                        false
                    )
                },
                {
                    viewModel.withdraw(rewardAmountYuan, false, true)
                },
                {
                    trackWithdrawSysResult(true, rewardAmountYuan)
                    markCheckInWithdrawnLocally()
                    showAuthorizedWithdrawSuccessDialog(cashAmountStr)
                },
                { success ->
                    if (!success) {
                        trackWithdrawSysResult(
                            false,
                            rewardAmountYuan,
                            errorCode = "api_fail"
                        )
                    }
                }
            )
        }
    }

    private fun launchInPageWithdraw(block: suspend () -> Unit) {
        // Returns without launching when an in-page withdrawal cannot begin, so two taps cannot
        // start parallel withdrawals.
        if (!tryBeginInPageWithdraw()) return

        lifecycleScope.launch {
            block()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyEarningsActivity::class.java))
        }

        @JvmStatic
        fun start(context: Context, type: String) {
            context.startActivity(createIntent(context, type))
        }

        @JvmStatic
        fun createIntent(context: Context, type: String): Intent {
            return Intent(context, MyEarningsActivity::class.java).apply {
                // The type string is stored under the key "extra_newcomer_item", whatever value is
                // passed.
                putExtra("extra_newcomer_item", type)
            }
        }

    }

}
