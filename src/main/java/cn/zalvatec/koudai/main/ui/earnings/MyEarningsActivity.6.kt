package cn.zalvatec.koudai.main.ui.earnings

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout
import cn.zalvatec.koudai.databinding.ActivityMyEarningsBinding
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.config.api.ConfigRepository
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.launch

class MyEarningsActivity : BaseActivity<ActivityMyEarningsBinding, MyEarningsViewModel>() {
    companion object {
        /** 倍速奖励成功回调的延迟重试间隔 */
        private val WITHDRAWAL_SPEED_RETRY_DELAYS_MS = longArrayOf(400L, 800L, 1600L, 2500L)
    }

    private var isNewFlow = false  // 🔥 新提现流程开关

    private var assetInfo: AssetInfo? = null
    private var selectedWithdrawalIndex: Int = -1  // 初始未选中
    private val configRepository = ConfigRepository()  // 提现配置仓库
    private val withdrawalOptions: MutableList<WithdrawConfigItem> = ArrayList()  // 动态提现选项列表
    private val withdrawalOptionViews: MutableList<ShapeConstraintLayout> = ArrayList()  // 动态选项View列表
    private var isWithdraw = false  // 是否可以提现

    private var isNewcomer = false  // 是否是新人
    private var hasCompletedNewUserWithdraw = false  // 新用户是否已至少成功提现一次

    /** 签到状态 */
    private var checkInData: NewComerItem? = null

    /** 提现结果界面是否已展示 */
    private val withdrawResultUiConsumed = AtomicBoolean(false)

    // Activity Result API - 提现流程启动器
    private lateinit var withdrawalResultLauncher: ActivityResultLauncher<Intent>

    /**
     * 加载提现配置并刷新选项显示：新流程使用 v1.0.12 接口，接口失败时使用默认选项。
     */
    private fun loadWithdrawConfig() {
        lifecycleScope.launch {
            isNewFlow = viewModel.isNewWithdrawFlowEnabled()
            // Any failure of either config call falls back to the built-in options, so the option
            // list is never left unset.
            val options = try {
                if (isNewFlow) {
                    configRepository.getWithdrawConfigV1_0_12()
                } else {
                    configRepository.getWithdrawConfig()
                }
            } catch (_: Exception) {
                null
            }
            val resolvedOptions = options ?: getDefaultWithdrawOptions()
            setupWithdrawalOptions(resolvedOptions)
        }
    }

    /**
     * 本地标记签到已提现。
     */
    private fun markCheckInWithdrawnLocally() {
        val current = checkInData ?: return
        // Already withdrawn: keep the same object and skip the copy.
        if (current.isWithdrawn) return
        checkInData = current.copy(isWithdrawn = true)
    }

    private fun markNewUserWithdrawCompleted() {
        hasCompletedNewUserWithdraw = true
        isNewcomer = false
        loadWithdrawConfig()
    }

    private fun markWithdrawResultUiShown() {
        withdrawResultUiConsumed.set(true)
        WithdrawalProgressActivity.clearPendingWithdrawUiState()
    }

    private fun observeConvertCashResult() {
        viewModel.convertCashResult.observe(this) { cashAmount ->
            val success = cashAmount != null && cashAmount > 0
            showConvertCashResultDialog(success, cashAmount ?: 0L)
        }
        viewModel.errorMessage.observe(this) { message ->
            message?.let { ToastUtils.showShort(it) }
        }
    }

    private fun selectFirstWithdrawOption() {
        if (withdrawalOptions.isEmpty() || withdrawalOptionViews.isEmpty()) return
        // The delays let the current layout settle before the config and assets reload. The inner
        // 100 ms gives the reloaded options a chance to rebuild before index 0 is picked. The
        // lists are checked again because the reload can replace them in the meantime.
        binding.root.postDelayed({
            loadWithdrawConfig()
            loadAssetInfo()
            binding.root.postDelayed({
                if (withdrawalOptions.isNotEmpty() && withdrawalOptionViews.isNotEmpty()) {
                    selectWithdrawalOption(0, withdrawalOptions[0].mount)
                }
            }, 100)
        }, 500)
    }

    /**
     * 刷新签到提现选项的图标与金额
     */
    private fun refreshCheckInOptionView() {
        if (withdrawalOptions.isEmpty() || withdrawalOptionViews.isEmpty()) return
        withdrawalOptions.forEachIndexed { index, item ->
            if (item.isCheckIn) {
                // Relies on the options and their views sharing the same index order; only
                // check-in entries are rebuilt.
                val optionView = withdrawalOptionViews[index]
                optionView.removeAllViews()
                updateOptionIconOnly(optionView, item, index)
                optionView.addView(createAmountTextView(item.mount))
            }
        }
    }

    /** 成功弹窗展示的金额 */
    private fun resolveSuccessDialogAmount(
        type: String,
        serverMount: String?,
        pendingAmountYuan: Double?,
        amountYuanStr: String
    ): String {
        return when {
            isTomorrowWithdrawType(type) -> resolveTomorrowAuthorizedDialogAmount(serverMount, amountYuanStr)
            isUnlimitedWithdrawResult(type) -> resolveUnlimitedAuthorizedDialogAmount()
            type == "listen_cash" || type == "check_in" -> amountYuanStr
            else -> amountYuanStr
        }
    }

    private fun resolveTierAuthorizedDialogAmount(item: WithdrawConfigItem, index: Int, amountYuan: Double): String {
        // A negative index skips the unlimited check, so the amount is always formatted to two
        // decimals, for example 1.5 → "1.50".
        if (index >= 0 && item.isUnlimited(index, isNewcomer)) {
            return resolveUnlimitedAuthorizedDialogAmount()
        }
        return String.format("%.2f", amountYuan)
    }

    /** 无上限授权金额以可提余额为准，缺省时取上限金额 */
    private fun resolveUnlimitedAuthorizedDialogAmount(): String {
        val withdrawableCash = assetInfo?.withdrawableCash
        if (!withdrawableCash.isNullOrBlank()) {
            return withdrawableCash
        }
        return unlimitedMaxAmountStr()
    }

    /** 明日预支：成功弹窗金额，依次取明日金额、接口 mount、卡片金额 */
    private fun resolveTomorrowAuthorizedDialogAmount(serverMount: String?, tierFallback: String): String {
        // 去空白后为正数时返回该金额
        fun positiveAmount(value: String?): String? {
            val trimmed = value?.trim() ?: return null
            if (trimmed.isEmpty()) return null
            // An unparseable value counts as 0 and is rejected, so "abc" or "-1" falls through to
            // the next source.
            return trimmed.takeIf { (it.toDoubleOrNull() ?: 0.0) > 0.0 }
        }
        positiveAmount(assetInfo?.tomorrowActualAmount)?.let { return it }
        positiveAmount(serverMount)?.let { return it }
        positiveAmount(tierFallback)?.let { return it }
        // If no source is positive, the raw tomorrow amount is shown when it is not blank,
        // otherwise the card amount, even when that is zero.
        return assetInfo?.tomorrowActualAmount?.takeIf { it.isNotBlank() } ?: tierFallback
    }

    /** 明日预支授权金额兜底：接口 mount > 明日总提现 > 待提金额 > 0 */
    private fun resolveTomorrowWithdrawYuan(serverMount: String?, pendingAmountYuan: Double?): Double =
        serverMount?.toDoubleOrNull()?.takeIf { it > 0 }
            ?: assetInfo?.tomorrowActualAmount?.toDoubleOrNull()?.takeIf { it > 0 }
            ?: pendingAmountYuan
            ?: 0.0

    /** 实际可提现金额：无上限选项以 asset/info.withdrawableCash 为准 */
    private fun resolveWithdrawAmountYuan(item: WithdrawConfigItem, index: Int = selectedWithdrawalIndex): Double {
        return if (index >= 0 && item.isUnlimited(index, isNewcomer)) {
            // A withdrawable cash of "0" or a blank value falls back to the card's own amount.
            assetInfo?.withdrawableCash?.toDoubleOrNull()?.takeIf { it > 0 }
                ?: item.amount
        } else {
            item.amount
        }
    }

    /** 解锁类型 */
    private fun resolveUnlockType(item: WithdrawConfigItem, index: Int): String = when {
        // Order matters. A newbie or check-in option keeps its own type even when it also counts
        // as unlimited.
        item.isNewUser -> "newbie"
        item.isCheckIn -> "signin"
        item.isUnlimited(index, isNewcomer) && isNewFlow -> "micro_task"
        item.isUnlimited(index, isNewcomer) || isWithdraw -> "free"
        index == 0 -> "video"
        else -> "free"
    }

    /** 是否有待核对结果的倍速奖励广告 */
    private var pendingWithdrawalSpeedAd: Boolean = false

    /** 倍速奖励广告迟到成功回调的截止时间 */
    private var withdrawalSpeedLateSuccessDeadlineMs: Long = 0L

    /** 重试代次，用于丢弃过期的重试任务 */
    private var withdrawalSpeedRetryGeneration: Int = 0

    /** 当前排队中的重试任务 */
    private var withdrawalSpeedRetryRunnable: Runnable? = null

    /** 回到页面时继续核对倍速奖励广告结果 */
    private fun retryPendingWithdrawalSpeedOnResume() {
        if (!pendingWithdrawalSpeedAd) return
        if (isWithdrawalSpeedLateSuccessExpired()) {
            handleWithdrawalSpeedAdFailure()
            return
        }
        if (tryConsumeWithdrawalSpeedSuccess()) return
        // With no late-success deadline set, nothing is rescheduled here. The ad stays pending
        // until another path settles it.
        if (withdrawalSpeedLateSuccessDeadlineMs <= 0L) return
        // A retry chain already queued keeps its own attempt count; starting another would reset
        // the backoff.
        if (withdrawalSpeedRetryRunnable != null) return
        scheduleWithdrawalSpeedSuccessRetry()
    }

    /** 在页内提现锁内执行授权提现，结束后释放锁 */
    private suspend fun runAuthorizedInPageWithdrawLocked(block: suspend () -> Unit) {
        // If another in-page withdraw already holds the lock, the block is skipped silently, with
        // no error or toast.
        if (!tryBeginInPageWithdraw()) return
        try {
            block()
        } finally {
            endInPageWithdraw()
        }
    }

    private fun safeLaunchProgressWithdraw(intent: Intent): Boolean {
        // Returns false without launching when the lock is already held, so callers can tell that
        // nothing started.
        if (!tryBeginInPageWithdraw()) return false
        safeLaunchWithdraw(intent)
        return true
    }

    private fun safeLaunchWithdraw(intent: Intent) {
        try {
            withdrawalResultLauncher.launch(intent)
        } catch (e: IllegalStateException) {
            LogCatUtils.e("MyEarningsActivity", "launch withdraw failed: " + e.message)
            // A failed launch never returns a result, so the lock taken before launching is
            // released here instead.
            endInPageWithdraw()
        }
    }

    /** 延迟重试核对倍速广告成功回调 */
    private fun scheduleWithdrawalSpeedSuccessRetry(attempt: Int = 0) {
        if (!pendingWithdrawalSpeedAd) return
        if (isWithdrawalSpeedLateSuccessExpired()) {
            handleWithdrawalSpeedAdFailure()
            return
        }
        if (tryConsumeWithdrawalSpeedSuccess()) return
        // Four delays give at most four retries, about 5.3 s in total (400 + 800 + 1600 + 2500
        // ms), before the ad counts as failed.
        if (attempt >= WITHDRAWAL_SPEED_RETRY_DELAYS_MS.size) {
            handleWithdrawalSpeedAdFailure()
            return
        }
        // Only one retry runnable may be queued at a time; a new schedule drops any earlier one
        // first.
        cancelWithdrawalSpeedSuccessRetry()
        // Bumping the generation makes any runnable still queued from an earlier schedule exit at
        // once, even if removing it from the view's queue failed.
        val expectedGen = ++withdrawalSpeedRetryGeneration
        val runnable = Runnable {
            if (expectedGen != withdrawalSpeedRetryGeneration) return@Runnable
            // The slot is cleared before checking again, so the next schedule call does not see
            // this finished runnable as still queued.
            withdrawalSpeedRetryRunnable = null
            if (tryConsumeWithdrawalSpeedSuccess()) return@Runnable
            scheduleWithdrawalSpeedSuccessRetry(attempt + 1)
        }
        withdrawalSpeedRetryRunnable = runnable
        binding.root.postDelayed(runnable, WITHDRAWAL_SPEED_RETRY_DELAYS_MS[attempt])
    }

}
