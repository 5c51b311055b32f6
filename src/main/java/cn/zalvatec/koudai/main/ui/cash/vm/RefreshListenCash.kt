/*
 * Forwards to loadListenCashTask on the CashViewModel receiver, adding no handling.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

private fun CashViewModel.refreshListenCash() {
    loadListenCashTask()
}
