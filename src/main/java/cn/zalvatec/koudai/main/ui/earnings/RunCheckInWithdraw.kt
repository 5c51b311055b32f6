/*
 * Withdraws the check-in reward. On success it tracks the result, marks the check-in withdrawn
 * locally and shows the success dialog with cashAmountStr. A risk block shows its own dialog, and
 * any other failure shows a toast.
 */
package cn.zalvatec.koudai.main.ui.earnings

internal suspend fun runCheckInWithdraw(
    activity: MyEarningsActivity,
    rewardAmountYuan: Double,
    cashAmountStr: String,
) {
    val result = activity.viewModel.withdraw(rewardAmountYuan, false, true)
    val body = result.data
    if (body != null && result.ok) {
        activity.trackWithdrawSysResult(true, rewardAmountYuan)
        activity.markCheckInWithdrawnLocally()
        activity.showAuthorizedWithdrawSuccessDialog(cashAmountStr)
    } else if (result.accountRiskBlocked) {
        activity.showRiskBlockedDialog()
    } else {
        activity.toastWithdrawApiFailure(result.blocked)
        // Blocked failures are toasted but not tracked.
        if (!result.blocked) {
            activity.trackWithdrawSysResult(false, rewardAmountYuan, "api_fail")
        }
    }
}
