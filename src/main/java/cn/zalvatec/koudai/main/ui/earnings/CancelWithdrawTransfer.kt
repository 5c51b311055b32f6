/*
 * Delegates cancelling the transfer for outBillNo to the activity's viewModel.
 */
package cn.zalvatec.koudai.main.ui.earnings

/**
 * 取消提现转账
 */
suspend fun cancelWithdrawTransfer(activity: MyEarningsActivity, outBillNo: String) {
    activity.viewModel.cancelTransfer(outBillNo)
}
