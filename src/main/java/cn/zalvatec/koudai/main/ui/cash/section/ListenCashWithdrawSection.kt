/*
 * Runs the listen-for-cash card. Tiers from the view model's list flow fill a horizontal adapter,
 * and the adapter's total playback time sorts them into claimable, next-to-unlock and claimed.
 * Tapping a claimable tier opens a pending dialog whose confirmation carries the claim on. Tapping
 * a locked tier sends the user to listen, and the withdraw entry opens the earnings screen. Both
 * asset changes and tier emissions re-render the title card.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import cn.veldelor.lib_base.utils.MoneyUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.FragmentCashBinding
import cn.zalvatec.koudai.main.ui.cash.adapter.ListenCashRewardListAdapter
import cn.zalvatec.koudai.main.ui.cash.dialogs.ListenCashPendingDialog
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashRewardItem
import cn.zalvatec.koudai.main.ui.cash.vm.CashViewModel
import cn.zalvatec.koudai.main.ui.earnings.MyEarningsActivity

/**
 * 听书领现金板块：按收听时长解锁现金档位，待领取档位看视频后领取，已存现金可去提现。
 */
class ListenCashWithdrawSection(
    private val fragment: Fragment,
    private val views: ListenCashWithdrawSectionViews,
    private val viewModel: CashViewModel,
    private val onGoToListen: () -> Unit,
    private val onWithdrawSuccess: () -> Unit
) : CashSection {

    constructor(
        fragment: Fragment,
        binding: FragmentCashBinding,
        viewModel: CashViewModel,
        onGoToListen: () -> Unit,
        onWithdrawSuccess: () -> Unit
    ) : this(fragment, binding.toListenCashWithdrawSectionViews(), viewModel, onGoToListen, onWithdrawSuccess)

    val adapter = ListenCashRewardListAdapter()

    /** 待领取档位确认后由此发起看视频领取 */
    val callback: CashViewModel get() = viewModel

    /** 从提现页返回后刷新资产 */
    private var withdrawOpened = false

    fun setup() {
        val rv = views.rvListenCashRewardList
        rv.layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = adapter
        adapter.onPendingItemClick = CashSectionCallback(this, 0)
        adapter.onLockedItemClick = onGoToListen
        rv.post(CashSectionPostTask(this, rv, 1))
        views.clListenCashWithdrawEntry.singleClick(500L) { SectionAction.withdraw(this).invoke() }
        views.tvListenCashAction.singleClick(500L) {
            // Claims the first claimable tier if there is one; otherwise it acts like tapping a
            // locked tier.
            adapter.findFirstPending()?.let(::onRewardItemClick) ?: onGoToListen()
        }
        viewModel.getAssetInfo().observe(fragment.viewLifecycleOwner) { updateTaskCard() }
        fragment.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                if (withdrawOpened) {
                    withdrawOpened = false
                    onWithdrawSuccess()
                }
            }
        })
    }

    /** 档位列表来自 CashViewModel.listenCashRewardList */
    suspend fun observeListenCashFlows() {
        // Suspends for as long as the flow lives, so the caller must launch it in a scope that is
        // cancelled along with the view.
        viewModel.listenCashRewardList.collect { tiers ->
            adapter.setList(tiers)
            adapter.totalPlaybackTime = adapter.totalPlaybackTime
            updateTaskCard()
        }
    }

    fun update(totalSeconds: Long) {
        // Only stores the value. The title card text changes on the next tier emission or asset
        // update.
        adapter.totalPlaybackTime = totalSeconds
    }

    /** 标题区：待领取角标、下一档倒计时、已存现金 */
    fun updateTaskCard() {
        val seconds = adapter.totalPlaybackTime
        // Example: 600 s listened, with tiers at 300 s (claimed), 900 s and 1800 s. This gives no
        // claimable tier, and next is the 900 s tier, so the subtitle shows the countdown label
        // for the remaining 300 s plus that tier's amount.
        val pendingCount = adapter.data.count { !it.isClaimed && seconds >= it.durationSeconds }
        val next = adapter.data.firstOrNull { !it.isClaimed && seconds < it.durationSeconds }
        views.tvListenCashFloatBadge.visibility = if (pendingCount > 0) View.VISIBLE else View.GONE
        views.tvListenCashFloatBadge.text = pendingCount.toString()
        views.tvListenCashSubtitle.text = when {
            pendingCount > 0 -> "有${pendingCount}个现金红包待领取"
            next != null -> RewardProgressHelper.formatListenCountdownLabel((next.durationSeconds - seconds).toInt()) + next.displayAmount()
            adapter.data.isNotEmpty() -> "今日现金红包已全部领取"
            else -> ""
        }
        views.tvListenCashAction.text = if (pendingCount > 0) "去领取" else "去听书"
        // Until asset info has loaded, the saved amount shows as zero.
        val savedFen = viewModel.getAssetInfo().value?.listenCashFen ?: 0L
        views.tvListenCashSavedHint.text = "已存${MoneyUtils.fenToYuanString(savedFen)}元"
    }

    /** 待领取档位：先弹领取弹窗，确认后看视频领取 */
    fun onRewardItemClick(item: ListenCashRewardItem) {
        val dialog = ListenCashPendingDialog.newInstance(item.amountYuan)
        dialog.onClaimClick = CashSectionAction(this, item, 0)
        dialog.show(fragment.childFragmentManager, "ListenCashPendingDialog")
    }

    fun onWithdrawClick() {
        withdrawOpened = true
        MyEarningsActivity.start(fragment.requireContext())
    }
}
