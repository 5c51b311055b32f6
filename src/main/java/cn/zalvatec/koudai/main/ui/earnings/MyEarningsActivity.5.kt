package cn.zalvatec.koudai.main.ui.earnings

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.ui.BaseActivity
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.WeChatPayCallbackManager
import cn.zalvatec.koudai.databinding.ActivityMyEarningsBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import cn.zalvatec.koudai.main.ui.me.model.WithdrawResponse
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import kotlinx.coroutines.launch

class MyEarningsActivity : BaseActivity<ActivityMyEarningsBinding, MyEarningsViewModel>() {

    /**
     * Registered before each withdraw starts; a WeChat pay success only triggers an asset reload,
     * so the balance and authorization state shown afterwards come from the server, and a pay
     * error changes nothing here.
     */
    private val withdrawPayCallback = object : WXPayResultCallback {
        override fun onPaySuccess(resp: PayResp) {
            viewModel.loadAssetInfo()
        }

        override fun onPayError(resp: BaseResp) {
        }
    }

    private var currentWithdrawType: String? = null
    private var assetInfo: AssetInfo? = null
    // 是否走新版流程
    var isNewFlow = false
    private var pendingWithdrawalSpeedAd = false
    private var pendingWithdrawalSpeedUiComplete = false
    private var wasAuthorizedBeforeWithdraw = false
    // 默认 -1：未选中
    var selectedWithdrawalIndex = -1
    // item 列表（由数据驱动）
    val withdrawalOptions: MutableList<WithdrawConfigItem> = ArrayList()

    private fun launchTomorrowWithdraw() {
        // An index of -1 or one past the list ends the call here, before any callback is
        // registered or state changes.
        val item = withdrawalOptions.getOrNull(selectedWithdrawalIndex) ?: return
        beginWithdrawResultCycle()
        // Captured before the request so later handling can tell whether the account was already
        // authorized when this attempt began.
        wasAuthorizedBeforeWithdraw = assetInfo?.authorizationStatus == true
        WeChatPayCallbackManager.registerCallback(withdrawPayCallback)
        currentWithdrawType = "tomorrow"
        if (assetInfo?.authorizationStatus == true) {
            launchInPageWithdraw {
                // Withdrawability is fetched fresh instead of read from the cached assetInfo,
                // which may be stale by the time of the tap.
                val latest = viewModel.fetchAssetInfoSync()
                if (latest == null || !latest.isTomorrowWithdrawable()) {
                    ToastUtils.showShort("明日可以提现哦~")
                    return@launchInPageWithdraw
                }
                val result = viewModel.withdrawTomorrow()
                if (result.data != null && result.ok) {
                    // The returned mount and the tier's mount are both passed;
                    // resolveTomorrowAuthorizedDialogAmount picks which one to show.
                    showAuthorizedWithdrawSuccessDialog(resolveTomorrowAuthorizedDialogAmount(result.data?.mount, item.mount))
                    return@launchInPageWithdraw
                }
                if (result.accountRiskBlocked) {
                    showRiskBlockedDialog()
                    return@launchInPageWithdraw
                }
                toastWithdrawApiFailure(result.blocked)
            }
            return
        }
        launchUnauthorizedWithdraw(
            { buildTomorrowWithdrawIntent(item) },
            {
                val latest = viewModel.fetchAssetInfoSync()
                if (latest == null || !latest.isTomorrowWithdrawable()) {
                    ToastUtils.showShort("明日可以提现哦~")
                    null
                } else {
                    viewModel.withdrawTomorrow()
                }
            },
            { data -> onTomorrowWithdrawSuccess(item, data) }
        )
    }

    /**
     * Shared path for accounts not yet authorized: the withdraw request runs in this page first,
     * and the progress page is opened only after a successful, non-risk-blocked result, so it
     * never shows for a failed request.
     */
    private fun launchUnauthorizedWithdraw(
        createIntent: () -> Intent,
        withdrawCall: suspend () -> MyEarningsViewModel.WithdrawResult?,
        onPageSuccess: (WithdrawResponse) -> Unit,
        onApiFailExtra: ((Boolean) -> Unit)? = null
    ) {
        // Returns without doing anything when tryBeginInPageWithdraw refuses, so a repeated tap
        // cannot send a second request while one is running.
        if (!tryBeginInPageWithdraw()) return
        // Any previously prefetched response is discarded so the progress page cannot pick up a
        // result left over from an earlier attempt.
        WithdrawalProgressActivity.consumePrefetchedWithdrawResponse()
        lifecycleScope.launch {
            // A null result means withdrawCall already handled the case itself, such as the
            // tomorrow check showing its toast, so nothing more is shown.
            val result = withdrawCall() ?: return@launch
            // The risk block is checked before data and ok, so a blocked account gets the dialog
            // even when the response also carries data.
            if (result.accountRiskBlocked) {
                showRiskBlockedDialog()
                return@launch
            }
            val data = result.data
            if (data == null || !result.ok) {
                toastWithdrawApiFailure(result.blocked)
                // Runs after the common failure toast; only the tier flow passes this, to record a
                // failed system result.
                onApiFailExtra?.invoke(result.blocked)
                return@launch
            }
            onPageSuccess(data)
            startActivity(createIntent())
        }
    }

    fun launchUnlockWithdrawAd() {
        RewardAdManager.launch(this,
                AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey,
                RewardAdManager.AdScene.WITHDRAW,
                -1)
    }

    private fun launchWithdraw(item: WithdrawConfigItem) {
        // The new-user and balance checks come before beginWithdrawResultCycle, so a rejected tap
        // leaves no result cycle open and registers no callback.
        if (isNewUserWithdrawBlocked(item)) return
        if (!checkBalanceSufficient(item)) return
        beginWithdrawResultCycle()
        wasAuthorizedBeforeWithdraw = assetInfo?.authorizationStatus == true
        WeChatPayCallbackManager.registerCallback(withdrawPayCallback)
        // Any type other than new user is stored as null, not as a tier name.
        currentWithdrawType = if (item.isNewUser) "new_user" else null
        val amount = resolveWithdrawAmountYuan(item)
        if (assetInfo?.authorizationStatus == true) {
            lifecycleScope.launch {
                runAuthorizedInPageWithdrawLocked {
                    val result = viewModel.withdraw(amount, item.isNewUser, false)
                    when {
                        result.data != null && result.ok -> showAuthorizedWithdrawSuccessDialog(
                                resolveTierAuthorizedDialogAmount(item, selectedWithdrawalIndex, amount))
                        result.accountRiskBlocked -> showRiskBlockedDialog()
                        else -> toastWithdrawApiFailure(result.blocked)
                    }
                }
            }
            return
        }
        launchUnauthorizedWithdraw(
            {
                WithdrawalProgressActivity.createIntent(this, amount, item.isNewUser, false, false,
                        isNewFlow, false, false)
            },
            { viewModel.withdraw(amount, item.isNewUser, false) },
            { data -> onWithdrawSuccess(amount, item, data) },
            { blocked -> onWithdrawApiFailure(amount, blocked) }
        )
    }

    fun loadAssetInfo() {
        viewModel.loadAssetInfo()
    }

    /**
     * 仅打开激励广告，不写入 [selectedWithdrawalIndex]。
     */
    private fun launchWithdrawalSpeedAd() {
        // Both flags are reset and any late-success window or pending retry from a previous ad is
        // cleared, so an earlier ad's result cannot complete this one.
        pendingWithdrawalSpeedAd = true
        pendingWithdrawalSpeedUiComplete = false
        clearWithdrawalSpeedLateSuccessWindow()
        cancelWithdrawalSpeedSuccessRetry()
        RewardAdManager.launch(this,
                AdSlotKey.WITHDRAWAL_SPEED.adKey,
                RewardAdManager.AdScene.WITHDRAWAL_SPEED)
    }

    private fun onTomorrowWithdrawSuccess(item: WithdrawConfigItem, data: WithdrawResponse) {
        showAuthorizedWithdrawSuccessDialog(
                resolveTomorrowAuthorizedDialogAmount(data.mount, item.mount))
    }

    // 优先使用资产中的明日实际金额（大于 0 时），否则使用档位金额
    private fun buildTomorrowWithdrawIntent(item: WithdrawConfigItem): Intent {
        // Example: tomorrowActualAmount "3.50" gives 3.5; "0", blank or non-numeric text falls
        // back to item.amount.
        val amount = assetInfo?.tomorrowActualAmount?.toDoubleOrNull()?.takeIf { it > 0.0 } ?: item.amount
        return WithdrawalProgressActivity.createIntent(this, amount, false, false, true, false, false, false)
    }

    private fun onWithdrawSuccess(amount: Double, item: WithdrawConfigItem, data: WithdrawResponse) {
        trackWithdrawSysResult(true, amount)
        if (item.isNewUser) {
            markNewUserWithdrawCompleted()
        }
        // Falls back in order: the tier dialog amount, then the server's mount, then the requested
        // amount formatted with two decimals, e.g. 1.5 becomes "1.50"; each blank value moves to
        // the next.
        val dialogYuan = resolveTierAuthorizedDialogAmount(item, selectedWithdrawalIndex, amount).takeIf { it.isNotBlank() }
                ?: data.mount.takeIf { it.isNotBlank() }
                ?: String.format("%.2f", amount)
        showAuthorizedWithdrawSuccessDialog(dialogYuan)
    }

    private fun onWithdrawApiFailure(amount: Double, blocked: Boolean) {
        // Blocked failures are not tracked as api_fail.
        if (!blocked) {
            trackWithdrawSysResult(false, amount, "api_fail")
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, MyEarningsActivity::class.java)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, type: String) {
            val intent = createIntent(context, type)
            context.startActivity(intent)
        }

        @JvmStatic
        fun createIntent(context: Context, type: String): Intent {
            val intent = Intent(context, MyEarningsActivity::class.java)
            // The type string travels under "extra_newcomer_item"; the no-type start overload
            // leaves this extra unset.
            intent.putExtra("extra_newcomer_item", type)
            return intent
        }
    }
}
