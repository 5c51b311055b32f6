/*
 * Refreshes listen-cash configs on the IO dispatcher, then records a pending claim for one tier on
 * the view model and emits the tier id to request an ad.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

import cn.zalvatec.koudai.main.ui.cash.config.ListenCashConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CashViewModel.applyListenCashPendingClaim(
    tierId: String,
    fallbackAmountYuan: String,
    ratio: Double,
    minCashFen: Int?,
    maxCashFen: Int?
) {
    withContext(Dispatchers.IO) {
        refreshListenCashConfigs()
    }
    val (configMin, configMax) = ListenCashConfigManager.boundsForTierId(tierId)
    pendingListenCashTierId = tierId
    pendingListenCashAmountYuan = fallbackAmountYuan
    pendingListenCashRatio = resolveListenCashRatio(ratio, tierId)
    // Bounds passed by the caller win; the tier's config bounds are used only when the caller
    // passes null.
    pendingListenCashMinCashFen = minCashFen ?: configMin
    pendingListenCashMaxCashFen = maxCashFen ?: configMax
    // Clears the values left from an earlier claim.
    pendingListenCashRmbEcpm = null
    pendingListenCashPublisherRevenue = null
    _listenCashAdRequest.emit(tierId)
}
