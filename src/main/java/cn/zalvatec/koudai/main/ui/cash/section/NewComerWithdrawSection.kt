/*
 * Drives the newcomer withdraw button on the cash screen. Its label mirrors the view model's
 * withdraw status, and a click picks an action from that same label text. Tapping in the
 * to-complete state starts a rewarded video. When a successful result for that ad scene arrives on
 * the shared reward flow, the status is reloaded, which refreshes the label. setup must run after
 * the fragment's view exists, since it relies on viewLifecycleOwner.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.utils.AnimationUtil
import cn.veldelor.lib_base.utils.ToastUtils
import cn.veldelor.lib_base.utils.singleClick
import cn.zalvatec.koudai.databinding.FragmentCashBinding
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import cn.zalvatec.koudai.main.ui.cash.vm.CashViewModel
import cn.zalvatec.koudai.main.ui.earnings.MyEarningsActivity
import cn.zalvatec.koudai.main.utils.track.WithdrawTracker
import kotlinx.coroutines.launch

class NewComerWithdrawSection(
    private val fragment: Fragment,
    private val binding: FragmentCashBinding,
    private val cashViewModel: CashViewModel
) : CashSection {

    internal val layoutBinding = binding.clNewComerWithdraw

    var onVisibilityChanged: (() -> Unit)? = null

    fun setup() {
        layoutBinding.btnWithdraw.singleClick(500L) {
            handleWithdrawClick()
        }

        AnimationUtil.startBreathScaleAnimation(layoutBinding.btnWithdraw)

        // Observing with the view lifecycle owner stops label updates once the view is destroyed,
        // and null statuses leave the last label in place.
        cashViewModel.withdrawStatus.observe(fragment.viewLifecycleOwner, Observer {
            it?.let {
                layoutBinding.btnWithdraw.text = it.status
            }
        })

        fragment.viewLifecycleOwner.lifecycleScope.launch {
            fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The reward flow is shared across ad scenes, so only a successful result for the
                // unlock-withdraw scene triggers a reload.
                RewardAdManager.rewardResultFlow.collect { result ->
                    if (result.scene == RewardAdManager.AdScene.UNLOCK_WITHDRAW_VIDEO && result.success) {
                        cashViewModel.loadWithdrawStatus()
                    }
                }
            }
        }
    }

    private fun handleWithdrawClick() {
        // A click made before any status has loaded does nothing.
        val status = cashViewModel.withdrawStatus.value ?: return
        // Branches on the status text itself, so these literals must match the text the status
        // carries exactly. Unknown text falls through to the earnings screen without tracking.
        when (status.status) {
            "立即提现" -> {
                WithdrawTracker.trackWithdrawClick("newbie_redpack")
                MyEarningsActivity.start(fragment.requireContext())
            }

            "去完成" -> {
                WithdrawTracker.trackWithdrawClick("newbie_redpack")
                RewardAdManager.launch(
                    fragment.requireContext(),
                    AdSlotKey.UNLOCK_WITHDRAW_VIDEO.adKey,
                    RewardAdManager.AdScene.UNLOCK_WITHDRAW_VIDEO
                )
            }

            "已完成" -> {
                ToastUtils.showShort("今日已提现，明日再来")
            }

            else -> {
                MyEarningsActivity.start(fragment.requireContext())
            }
        }
    }

    override fun onDestroyView() {

    }
}
