/*
 * Keeps the listen-for-coins card in step with two inputs: the reward tiers from the view model
 * and the total playback time passed in through update. Both paths end in renderDesc. It sums the
 * coins of every claimable tier, or, if there are none, shows the countdown to the next tier.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.FragmentCashBinding
import cn.zalvatec.koudai.main.ui.cash.adapter.RewardListAdapter
import cn.zalvatec.koudai.main.ui.cash.vm.CashViewModel
import cn.zalvatec.koudai.main.utils.PlayerNavigationHelper

/**
 * 听书赚金币板块：按今日收听时长解锁各档金币，点击待领取档位向后台领取。
 */
class ListenEarnSection(
    private val fragment: Fragment,
    private val views: ListenEarnSectionViews,
    val viewModel: CashViewModel
) : CashSection {

    constructor(fragment: Fragment, binding: FragmentCashBinding, viewModel: CashViewModel) :
        this(fragment, binding.toListenEarnSectionViews(), viewModel)

    val adapter = RewardListAdapter()

    fun setup() {
        views.rvRewardList.layoutManager =
            LinearLayoutManager(views.rvRewardList.context, LinearLayoutManager.HORIZONTAL, false)
        views.rvRewardList.adapter = adapter
        adapter.onItemClick = CashSectionCallback(this, 1)
        views.rvRewardList.post(CashSectionPostTask(this, views.rvRewardList, 2))
        viewModel.getRewardList().observe(fragment.viewLifecycleOwner) { rewards ->
            adapter.setList(rewards)
            renderDesc()
        }
        views.tvGoListen.singleClick(500L) { PlayerNavigationHelper.navigateToPlayerPage(fragment) }
    }

    /** 收听时长变化：刷新各档状态与说明文案 */
    fun update(totalSeconds: Long) {
        adapter.totalPlaybackTime = totalSeconds
        renderDesc()
    }

    private fun renderDesc() {
        val seconds = adapter.totalPlaybackTime
        val rewards = adapter.data
        // A tier unlocks exactly at its threshold. Example: at 1200 s, with unclaimed tiers at 600
        // s for 10 coins, 1200 s for 20 and 1800 s for 30, there are 30 claimable coins.
        val pending = rewards.filter { !it.isClaimed && seconds >= it.durationSeconds }
        // Tiers are searched in list order, so next is the first unmet tier in the list, which is
        // not necessarily the nearest threshold.
        val next = rewards.firstOrNull { !it.isClaimed && seconds < it.durationSeconds }
        views.tvEarnDesc.text = when {
            pending.isNotEmpty() -> "可领取${pending.sumOf { it.coinAmount }}金币"
            next != null -> RewardProgressHelper.formatListenCountdownLabel((next.durationSeconds - seconds).toInt()) +
                "${next.coinAmount}金币"
            rewards.isNotEmpty() -> "今日听书奖励已全部领取"
            else -> ""
        }
    }
}
