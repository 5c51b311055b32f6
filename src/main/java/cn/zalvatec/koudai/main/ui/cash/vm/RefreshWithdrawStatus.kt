/*
 * Forwards to loadWithdrawStatus on the CashViewModel receiver, adding no handling.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

private fun CashViewModel.refreshWithdrawStatus() {
    loadWithdrawStatus()
}
