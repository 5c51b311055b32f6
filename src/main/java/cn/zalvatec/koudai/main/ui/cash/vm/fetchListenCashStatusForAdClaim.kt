/*
 * Gets the listen-cash task status from cashRepository, passing true, and never returns null.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

import cn.zalvatec.koudai.main.ui.cash.model.ListenCashTaskStatus

suspend fun CashViewModel.fetchListenCashStatusForAdClaim(): ListenCashTaskStatus {
    return cashRepository.getListenCashTaskStatus(true)
}
