/*
 * Drives the balance header of the cash screen. It observes the view model's asset info, keeps the
 * latest value, passes it to the owner callback and shows the cash amount, which is held in fen,
 * as yuan with a font size chosen by text length. Three click handlers share a 500 ms debounce:
 * the asset area and the withdraw button report a tracking event and open the earnings screen, and
 * the exchange button asks the view model to convert coins. The conversion result is consumed on
 * arrival and shown in a dialog. Separate defer fields record a starting fen value before a
 * listen-cash reward and a target value from the claim response. setup needs the fragment's view
 * to exist, and onDestroyView stops the animation and clears the defer state.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import androidx.fragment.app.Fragment
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.getLastClickTime
import cn.veldelor.lib_base.utils.setLastClickTime
import cn.zalvatec.koudai.databinding.FragmentCashBinding
import cn.zalvatec.koudai.main.ui.cash.dialogs.ExchangeRestrictionDialog
import cn.zalvatec.koudai.main.ui.cash.dialogs.ListenCashRewardDialog
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashClaimResponse
import cn.zalvatec.koudai.main.ui.cash.model.RewardItem
import cn.zalvatec.koudai.main.ui.cash.vm.CashViewModel
import cn.zalvatec.koudai.main.ui.earnings.MyEarningsActivity
import cn.zalvatec.koudai.main.ui.me.model.ConvertCashResponse
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import cn.zalvatec.tracker.Tracker

/**
 * 资产头部板块
 * 管理:资产数据、余额显示、兑换金币、听元得现
 */
class AssetHeaderSection(
    internal val fragment: Fragment,
    internal val binding: FragmentCashBinding,
    private val cashViewModel: CashViewModel,
    private val isStickyHeader: () -> Boolean,
    private val onAssetInfoChanged: (AssetInfo) -> Unit
) : CashSection {

    /**
     * Holds the last value the observer received. It is null until the first emission or after a
     * null emission, and the trackers, the dialog and the defer code all read it.
     */
    var assetInfo: AssetInfo? = null
        private set
    /**
     * Set by beginListenCashDefer and cleared by resetListenCashDefer and onDestroyView; this
     * class only logs it.
     */
    internal var listenCashDeferred = false
    /**
     * Earn-page cash in fen captured when a listen-cash ad is requested, or 0 if asset info has
     * not loaded.
     */
    internal var deferFromFen = 0L
    /**
     * Only a positive earnPageCashFen from a claim response overwrites it, so a zero value keeps
     * the previous target; it resets to 0 when the view is destroyed.
     */
    internal var targetFen = 0L

    fun setup() {
        cashViewModel.assetInfo.observe(fragment.viewLifecycleOwner) { info ->
            assetInfo = info
            if (info == null) return@observe
            onAssetInfoChanged(info)
            updateBalanceDisplay(info.cash)
        }

        val lp = binding.clAsset
        lp.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            val lastClickTime = getLastClickTime(it)
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - lastClickTime} delayTime = 500")
            // The debounce compares against this view's stored click time. Clicks at 1000 and 1300
            // ms differ by 300, which is under 500, so the second is ignored.
            if ((currentTimeMillis - lastClickTime) >= 500L) {
                // The asset area always reports is_sticky as false, while the withdraw button
                // below reports the live sticky-header state.
                trackWithdrawBtnClick(false)
                MyEarningsActivity.start(fragment.requireContext())
            }
            // The time is saved even for ignored clicks, so repeated fast taps stay suppressed
            // until a 500 ms gap occurs.
            setLastClickTime(it, currentTimeMillis)
        }

        val lp1 = binding.tvGoWithdraw
        lp1.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            val lastClickTime = getLastClickTime(it)
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - lastClickTime} delayTime = 500")
            if ((currentTimeMillis - lastClickTime) >= 500L) {
                trackWithdrawBtnClick(isStickyHeader())
                MyEarningsActivity.start(fragment.requireContext())
            }
            setLastClickTime(it, currentTimeMillis)
        }

        binding.svContent.addClickableView(binding.clTopInfo)

        val lp3 = binding.tvExchangeCash
        lp3.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            val lastClickTime = getLastClickTime(it)
            LogCatUtils.d("--singleClick- currentClickTime - lastClickTime = ${currentTimeMillis - lastClickTime} delayTime = 500")
            if ((currentTimeMillis - lastClickTime) >= 500L) {
                // The coin balance falls back to 0 when asset info has not loaded.
                Tracker.trackClick("withdraw", "exchange_btn", mapOf("coin_balance" to (assetInfo?.coinBalance ?: 0L)))
                cashViewModel.convertCoinToCash()
            }
            setLastClickTime(it, currentTimeMillis)
        }

        cashViewModel.convertCashResult.observe(fragment.viewLifecycleOwner) { responseEvent ->
            val response = responseEvent?.also { cashViewModel.consumeConvertCashResult() } ?: return@observe
            run {
                // Skip-confirm responses show no dialog and send no result tracking.
                if (response.isSkipConfirm) {
                    return@run
                }

                showConvertCashResultDialog(
                    success = response.isSuccess,
                    response = response,
                )
            }
        }
    }

    /** 上报提现按钮点击 */
    private fun trackWithdrawBtnClick(isSticky: Boolean) {
        // Cash in fen, or 0 when not loaded, is converted to yuan for the report.
        val cashBalance = MoneyUtils.fenToYuan((assetInfo?.cash ?: 0L).toInt())
        Tracker.trackClick(
            "withdraw",
            "withdraw_btn",
            mapOf("cash_balance" to cashBalance, "is_sticky" to isSticky)
        )
    }

    /** 听书档位有新领取：金币余额已变，重新拉取资产 */
    fun bindToRewards(rewards: List<RewardItem>) {
        // Any claimed tier triggers one reload; an empty list or one with nothing claimed does
        // nothing.
        if (rewards.any { it.isClaimed }) cashViewModel.loadAssetInfo()
    }

    /** 更新余额显示 */
    internal fun updateBalanceDisplay(amountFen: Long) {
        val amountYuan = MoneyUtils.fenToYuanString(amountFen)
        binding.tvCashCount.number = amountYuan
        binding.tvCashCount.numberTextSize = getBalanceTextSize(amountYuan.length)
        binding.tvCashAmountTop.text = "${amountYuan}元"
    }

    /** 根据文本长度返回字号 */
    internal fun getBalanceTextSize(length: Int): Float {
        // Font size drops 4 per extra character, from 28 at length 5 or less down to 12 at length
        // 9 or more; "1234.56" has length 7 and gets 20f.
        return when {
            length <= 5 -> 28f
            length == 6 -> 24f
            length == 7 -> 20f
            length == 8 -> 16f
            else -> 12f
        }
    }

    /** 显示兑换结果弹窗 */
    private fun showConvertCashResultDialog(
        success: Boolean,
        response: ConvertCashResponse,
        showNetworkProgressDialog: Boolean = true
    ) {
        try {
            val dialog = ExchangeRestrictionDialog()

            val cash = assetInfo?.cash ?: 0L
            // Cash is clamped to non-negative and used as progress toward 2000 fen, the 20 yuan
            // named in the progress title.
            val canWithdrawInt = cash.toInt().coerceAtLeast(0)
            val coinsNeeded = response.coinsNeeded.coerceAtLeast(0).toDouble()
            // The default config describes the insufficient-coins case, with a negative
            // coinsNeeded clamped to 0.
            var componentConfig = ExchangeRestrictionDialog.Config(
                title = "金币不足 无法兑换",
                buttonText = "看视频赚金币",
                isGoldCoinMode = true,
                exchangeAmount = coinsNeeded,
                progressCurrent = canWithdrawInt,
                progressMax = 2000,
                progressTitle = "攒够 20 元马上提现",
                amount = cash,
            )

            if (success) {
                // On success the dialog shows the exchanged amount in fen, clamped to
                // non-negative, in cash mode instead of coin mode.
                val exchangedCents = response.exchangedCents.coerceAtLeast(0L)
                val successYuan = "金币已兑换${MoneyUtils.fenToYuanString(exchangedCents)}元"

                componentConfig = ExchangeRestrictionDialog.Config(
                    title = successYuan,
                    buttonText = "看视频赚现金",
                    amount = cash,
                    isGoldCoinMode = false,
                    exchangeAmount = exchangedCents.toDouble(),
                    progressCurrent = canWithdrawInt,
                    progressMax = 2000,
                    progressTitle = "攒够 20 元马上提现",
                )
            } else if (!showNetworkProgressDialog) {
                componentConfig = componentConfig.copy(
                )
            }
            dialog.config = componentConfig
            dialog.show(fragment.parentFragmentManager, "ConvertCashResultDialog")

            val resultType = if (success) "success" else "insufficient"
            // Sends the exchanged cents on success or the coins needed on failure, with null for
            // the other value.
            WithdrawTracker.trackConvertCashResult(
                resultType,
                if (success) response.exchangedCents else null,
                if (!success) response.coinsNeeded else null
            )
        } catch (e: Exception) {
            // Any exception while building or showing the dialog is logged and swallowed, which
            // also skips the result tracking.
            LogCatUtils.e("AssetHeaderSection", "showConvertCashResultDialog error: ${e.message}")
        }
    }

    /** 记录 Defer 基准值 */
    fun beginListenCashDefer(tierId: String) {
        deferFromFen = assetInfo?.earnPageCashFen ?: 0L
        listenCashDeferred = true
        LogCatUtils.d("ListenCashAnim", "adRequest tierId=$tierId defer=true earnPageCash=$deferFromFen (cash=${assetInfo?.cash} cash2=${assetInfo?.listenCashFen})")
    }

    /** 重置 Defer 状态 */
    fun resetListenCashDefer() {
        listenCashDeferred = false
        LogCatUtils.d("ListenCashAnim", "adFailed reset defer=false")
    }

    /** 显示听元得现金奖励弹窗（结果处理） */
    fun showListenCashRewardDialog(response: ListenCashClaimResponse) {
        // A null or blank amount is shown as "0".
        val rewardYuan = (response.amountYuan ?: "").ifBlank { "0" }

        if (response.earnPageCashFen > 0L) {
            targetFen = response.earnPageCashFen
        }

        LogCatUtils.d(
            "ListenCashAnim",
            "showRewardDialog rewardYuan=$rewardYuan defer=$listenCashDeferred fromFen=$deferFromFen targetFen=$targetFen"
        )

        val dialog = ListenCashRewardDialog.newInstance(
            rewardYuan,
            response.calcDetail,
        ).apply {
            onDialogDismiss = {

            }
        }
        dialog.show(
            fragment.parentFragmentManager,
            "ListenCashRewardDialog"
        )
    }
    override fun onDestroyView() {
        // Stops any running balance animation and clears the defer flag and target so a recreated
        // view starts fresh; deferFromFen is overwritten at the next beginListenCashDefer call.
        binding.tvCashCount.cancelAnimation()
        listenCashDeferred = false
        targetFen = 0L
    }

    companion object
}
