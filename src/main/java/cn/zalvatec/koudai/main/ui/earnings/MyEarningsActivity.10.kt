package cn.zalvatec.koudai.main.ui.earnings

import android.os.SystemClock
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.SystemUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.views.shape.layout.ShapeConstraintLayout
import cn.zalvatec.koudai.databinding.ActivityMyEarningsBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.dialogs.WatchAnotherVideoEarnDialog
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem
import cn.zalvatec.koudai.main.ui.dialogs.CustomDialog
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import cn.zalvatec.tracker.Tracker
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlinx.coroutines.launch

class MyEarningsActivity : BaseActivity<ActivityMyEarningsBinding, MyEarningsViewModel>() {

    private val isWithdrawing = AtomicBoolean(false)

    private var isWithdraw: Boolean = false

    /** 是否新用户 */
    private var isNewcomer: Boolean = false

    /** 是否走新提现流程 */
    var isNewFlow: Boolean = false

    var selectedWithdrawalIndex: Int = -1
    /** 当前资产信息 */
    private var assetInfo: AssetInfo? = null

    // 保存提现选项数据
    val withdrawalOptions = mutableListOf<WithdrawConfigItem>()
    // 保存提现选项视图引用
    val withdrawalOptionViews = mutableListOf<ShapeConstraintLayout>()

    /** 当前展示的不限档弹窗：资产更新时同步进度，弹窗已移除时清空 */
    var activeUnlimitedDialog: WatchAnotherVideoEarnDialog? = null

    private var pendingAssetTierToast: Boolean = false

    /** 提现加速广告成功结果迟到时的监听截止时间（elapsedRealtime） */
    private var withdrawalSpeedLateSuccessDeadlineMs: Long = 0L

    private fun showWithdrawalStatusDialog(title: String, content: String, buttonText: String = "看视频") {
        if (title.contains("恭喜完成全部提现任务")) {
            Tracker.trackExposure("withdraw", "withdraw20_done_popup", mapOf("amount" to 20.0))
        }
        val customDialog = CustomDialog(this, title, content, "", null, buttonText) { _ ->
            when {
                buttonText.contains("看视频") -> launchUnlockWithdrawAd()
                buttonText.contains("联系客服") -> {
                    Tracker.trackClick("withdraw", "withdraw20_service_btn")
                    val contactDialog = CustomDialog(
                        this,
                        "联系我们",
                        "请将问题反馈给一下邮箱，客服人员会在3个工作日内及时与您取得联系。\n邮箱：support@mail.example",
                        "取消",
                        null,
                        "复制邮箱"
                    ) { _ ->
                        SystemUtil.copyToClipboard(this, "support@mail.example")
                        ToastUtils.showShort("邮箱已复制")
                    }
                    contactDialog.show(supportFragmentManager, "custom_dialog")
                }
                else -> {
                    // The launched coroutine has an empty body; finish() follows immediately for
                    // any button other than video or customer service.
                    lifecycleScope.launch { }
                    finish()
                }
            }
        }
        customDialog.setOnCloseListener { amount: Double ->
            if (title.contains("恭喜完成全部提现任务")) {
                Tracker.trackClick("withdraw", "withdraw20_done_close", mapOf("amount" to amount))
            }
        }
        customDialog.showCloseButton()
        customDialog.setGravityMessage(Gravity.CENTER)
        customDialog.show(supportFragmentManager, "custom_dialog")
    }

    fun startWithdrawalSpeedLateSuccessWindow() {
        if (withdrawalSpeedLateSuccessDeadlineMs <= 0L) {
            // Only the first call in a window sets the deadline; later calls leave it alone while
            // it is positive, so repeated starts never extend the 6-second window. elapsedRealtime
            // is used so wall-clock changes do not move the deadline.
            withdrawalSpeedLateSuccessDeadlineMs = SystemClock.elapsedRealtime() + 6_000L
        }
    }

    /** 提现接口失败/处理中的提示 */
    fun toastWithdrawApiFailure(blocked: Boolean) {
        val msg = if (blocked) "提现处理中，请稍候" else "提现失败"
        ToastUtils.showShort(msg)
    }

    // 上报提现提交点击
    fun trackCashoutSubmit() {
        // Nothing is reported when the selection is -1 or past the end of the options list.
        val item = withdrawalOptions.getOrNull(selectedWithdrawalIndex) ?: return
        val amount = resolveWithdrawAmountYuan(item, selectedWithdrawalIndex)
        val unlockType = resolveUnlockType(item, selectedWithdrawalIndex)
        Tracker.trackClick(
            "withdraw", "cashout_submit",
            mapOf("amount" to amount, "unlock_type" to unlockType,
                  "ab_group" to WithdrawTracker.abGroup(isNewFlow))
        )
    }

    /** 上报提现接口调用结果（成功 / 失败） */
    fun trackWithdrawSysResult(ok: Boolean, amount: Double, errorCode: String? = null) {
        val status = if (ok) "success" else "fail"
        WithdrawTracker.trackSysResult(status, amount, WithdrawTracker.abGroup(isNewFlow), errorCode)
    }

    /**
     * 本页进入提现流程的统一入口（含重复点击拦截）。
     * @return true 允许继续；false 已在处理中，调用方应直接 return
     */
    private fun tryBeginInPageWithdraw(): Boolean {
        // compareAndSet lets exactly one caller flip the flag from false to true; a second tap
        // while a withdrawal is in progress gets false and must stop. The button is disabled as
        // well so the user sees the block.
        if (!isWithdrawing.compareAndSet(false, true)) return false
        binding.btnWithdraw.isEnabled = false
        return true
    }

    /**
     * 仅在等待提现加速广告结果时，消费最近一次未处理的成功奖励回调。
     */
    private fun tryConsumeWithdrawalSpeedSuccess(): Boolean {
        if (!isAwaitingWithdrawalSpeedAdResult()) return false
        // Peeking does not consume the result; the handled-event check below stops the same
        // eventId from being paid twice when this runs again.
        val key = RewardAdManager.peekLastRewardResult() ?: return false
        // A result from another ad scene, or a failed one, must not trigger the withdrawal-speed
        // success path.
        if (key.scene != RewardAdManager.AdScene.WITHDRAWAL_SPEED || !key.success) return false
        if (RewardAdManager.isWithdrawalSpeedEventHandled(key.eventId)) return false
        handleWithdrawalSpeedAdSuccess()
        return true
    }

    /** 仅 debug 构建：Toast 展示提现档位与资产数据 */
    private fun tryShowWithdrawTiersDebugToast() {
        // Outside debug builds the pending flag is cleared so it cannot linger and fire later.
        if (!AppEnvironmentUtil.isDebug) {
            pendingAssetTierToast = false
            return
        }
        // The flag stays set until options exist, so a toast requested before the tier list loads
        // is shown once the list arrives.
        if (!pendingAssetTierToast || withdrawalOptions.isEmpty()) return
        pendingAssetTierToast = false
        // Each tier is shown as type/mount, e.g. two tiers give "1/0.3 | 2/20".
        val tierSummary = withdrawalOptions.joinToString(" | ") { "${it.type}/${it.mount}" }
        val cash = assetInfo?.withdrawableCash?.takeIf { it.isNotBlank() } ?: "-"
        val tomorrowWithdraw = assetInfo?.tomorrowActualAmount?.takeIf { it.isNotBlank() } ?: "-"
        val fullCash = assetInfo?.isTomorrowWithdrawable() == true
        val scenario = assetInfo?.tomorrowScenario ?: 1
        val msg = "$tierSummary | withdrawableCash/$cash | tomorrowActualAmount/$tomorrowWithdraw | tomorrowWithdrawable/$fullCash | tomorrowScenario/$scenario"
        ToastUtils.showLong(msg)
    }

    /** 纯不限：最大可提金额(元,字符串) —— 取 withdrawalOptions 中首个不限档位的 effectiveMaxMount。 */
    private fun unlimitedMaxAmountStr(): String =
        withdrawalOptions.firstOrNull { it.isUnlimited(isNewcomer = isNewcomer) }?.effectiveMaxMount() ?: "0.5"

    /**
     * 纯不限：解锁成功主数字(元)。
     * 优先展示服务端 mount；缺失兜底取 assetInfo.withdrawableCash，再兜底取待提金额。
     */
    private fun unlimitedSuccessMainAmount(mount: String?, pendingUnlimitedAmount: Double?): String =
        mount?.takeIf { it.isNotBlank() }
            ?: assetInfo?.withdrawableCash?.takeIf { it.isNotBlank() }
            ?: MoneyUtils.fenToYuanString(((pendingUnlimitedAmount ?: 0.0) * 100).toLong())

    /**
     * 纯不限：解锁成功实际提现金额(元,Double)。
     * 优先取 mount，缺失兜底 assetInfo.withdrawableCash，再兜底取待提金额。
     */
    private fun unlimitedSuccessWithdrawYuan(mount: String?, pendingUnlimitedAmount: Double?): Double =
        mount?.toDoubleOrNull()?.takeIf { it > 0.0 }
            ?: assetInfo?.withdrawableCash?.toDoubleOrNull()?.takeIf { it > 0.0 }
            ?: pendingUnlimitedAmount
            ?: 0.0

    /**
     * A null asset info resets the balances to zero and hides the listen-cash card data instead of
     * keeping stale values.
     */
    private fun updateAssetInfoUI(newAssetInfo: AssetInfo?) {
        if (newAssetInfo != null) {
            // 进度满 100% 视为可提现
            isWithdraw = abs(newAssetInfo.percent - 100.0) < 1e-6
            // 满格时去掉起始边距
            if (isWithdraw) {
                // The cast is nullable so a marker placed in a non-ConstraintLayout parent is
                // skipped instead of crashing.
                val params = binding.progressMarker.layoutParams as? ConstraintLayout.LayoutParams
                if (params != null) {
                    params.marginStart = 0
                    binding.progressMarker.layoutParams = params
                }
            }
            binding.tvCoinBalance.text = newAssetInfo.coinBalance.toString()
            updateDualBalanceDisplay(newAssetInfo)
            updateListenCashWithdrawCard(newAssetInfo)
            // 新流程：重建明日档位的展示
            if (isNewFlow) {
                // Option views are matched to options by index; a missing view for an index is
                // skipped through getOrNull.
                withdrawalOptions.forEachIndexed { index, item ->
                    if (item.isTomorrow()) {
                        withdrawalOptionViews.getOrNull(index)?.let { optionView ->
                            optionView.removeAllViews()
                            addOptionIconOrLabel(optionView, item, index)
                            optionView.addView(createAmountTextView(item.mount))
                        }
                    }
                }
            }
            // 旧流程非新用户：首档为不限档时重建带副标题的金额展示
            if (!isNewFlow && !isNewcomer && withdrawalOptions.isNotEmpty() && withdrawalOptionViews.isNotEmpty()) {
                val item0 = withdrawalOptions[0]
                // Only index 0 is checked here, and the rebuild happens on every asset update, so
                // the view is cleared first to avoid stacking duplicate children.
                if (item0.isUnlimited(0, isNewcomer = isNewcomer)) {
                    withdrawalOptionViews[0].let { view ->
                        view.removeAllViews()
                        addOptionIconOrLabel(view, item0, 0)
                        view.addView(createUnlimitedAmountWithSubtitleView())
                    }
                }
            }
            // 进度条展示：旧流程新用户、未选中、新流程明日档、签到档不刷新进度
            val isCheckInSelected = selectedWithdrawalIndex in withdrawalOptions.indices &&
                withdrawalOptions[selectedWithdrawalIndex].isCheckIn()
            // targetItem is only looked up in the new flow; in the old flow it stays null so the
            // tomorrow check below never hides the progress.
            val targetItem = if (isNewFlow) withdrawalOptions.getOrNull(selectedWithdrawalIndex) else null

            // Order matters: the newcomer case in the old flow and the no-selection case both hide
            // the bar before any selected item is read.
            if (!isNewFlow && isNewcomer) {
                binding.layoutWithdrawProgress.visibility = View.GONE
            } else if (selectedWithdrawalIndex < 0) {
                binding.layoutWithdrawProgress.visibility = View.GONE
            } else if ((!isNewFlow || targetItem == null || !targetItem.isTomorrow()) && !isCheckInSelected) {
                // 新用户档与金额含 "20" 的档位隐藏进度条
                val selected = withdrawalOptions.getOrNull(selectedWithdrawalIndex)
                // Matching is a substring check on mount, so any amount containing "20" (for
                // example "120" or "2.05"? no, "20.5") hides the bar too.
                if (selected != null && (selected.isNewUser() || selected.mount?.contains("20") == true)) {
                    binding.layoutWithdrawProgress.visibility = View.GONE
                } else {
                    setWithdrawProgress()
                }
            }
            // 旧流程：不限档弹窗展示中时同步进度，弹窗已移除则清空引用
            if (!isNewFlow) activeUnlimitedDialog?.let { dlg ->
                if (dlg.isAdded) {
                    // A negative selection is treated as index 0 so the dialog still syncs with
                    // the first tier.
                    val idx = selectedWithdrawalIndex.coerceAtLeast(0)
                    val cur = withdrawalOptions.getOrNull(idx)
                    if (cur != null && cur.isUnlimited(idx, isNewcomer = isNewcomer)) {
                        // The percent is truncated and clamped to 0..100 before it reaches the
                        // dialog, e.g. 99.7 becomes 99 and 101.2 becomes 100.
                        dlg.setUnlimitedProgress(newAssetInfo.percent.toInt().coerceIn(0, 100), newAssetInfo.withdrawableCash)
                    }
                } else activeUnlimitedDialog = null
            }
        } else {
            binding.tvCoinBalance.text = "0"
            binding.tvBalance.text = "0"
            binding.tvCashAmount.text = "0.00"
            updateListenCashWithdrawCard(null)
        }
    }
}
