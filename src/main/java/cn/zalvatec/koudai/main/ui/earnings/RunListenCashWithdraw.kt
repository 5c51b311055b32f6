/*
 * Withdraws the listen cash. On success it tracks the result and shows the success dialog with
 * amountStr. A risk block shows its dialog, and other failures show a toast.
 */
package cn.zalvatec.koudai.main.ui.earnings

internal suspend fun runListenCashWithdraw(
    activity: MyEarningsActivity,
    amountYuan: Double,
    amountStr: String,
) {
    val result = activity.viewModel.withdrawListenCash()
    val body = result.data
    if (body != null && result.ok) {
        activity.trackWithdrawSysResult(true, amountYuan)
        activity.showAuthorizedWithdrawSuccessDialog(amountStr)
    } else if (result.accountRiskBlocked) {
        activity.showRiskBlockedDialog()
    } else {
        activity.toastWithdrawApiFailure(result.blocked)
        // Only non-blocked failures are tracked as api_fail.
        if (!result.blocked) {
            activity.trackWithdrawSysResult(false, amountYuan, "api_fail")
        }
    }
}
