/*
 * Collects two view-model flows while the view is STARTED. A listen-cash ad request records the
 * amount and then opens a reward ad. A claim result is shown as a reward dialog.
 */
package cn.zalvatec.koudai.main.ui.cash

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import cn.veldelor.lib_ad.config.AdSlotKey
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager

import kotlinx.coroutines.launch

internal suspend fun CashFragment.observeListenCashFlows() {
    // Suspends until the view lifecycle is destroyed, cancelling both collectors below STARTED and
    // restarting them on return.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Each collect suspends indefinitely, so each flow needs its own coroutine.
        launch {
            getCashViewModel().listenCashAdRequest.collect { amount ->
                if (!isAdded) return@collect
                // Recorded before the ad opens so observeRewardAdResult can reset it if the ad
                // fails.
                assetHeaderSection.beginListenCashDefer(amount)
                RewardAdManager.launch(
                    requireContext(),
                    AdSlotKey.LISTEN_TIME_AD.adKey,
                    RewardAdManager.AdScene.LISTEN_CASH_CLAIM
                )
            }
        }
        launch {
            getCashViewModel().listenCashClaimResult.collect { response ->
                if (!isAdded) return@collect
                assetHeaderSection.showListenCashRewardDialog(response)
            }
        }
    }
}
