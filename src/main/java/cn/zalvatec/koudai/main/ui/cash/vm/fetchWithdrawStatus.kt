/*
 * Returns the withdraw status from cashRepository, and the result may be null.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

import cn.zalvatec.koudai.main.ui.cash.model.WithdrawStatus

suspend fun CashViewModel.fetchWithdrawStatus(): WithdrawStatus? {
    return cashRepository.getWithdrawStatus()
}
