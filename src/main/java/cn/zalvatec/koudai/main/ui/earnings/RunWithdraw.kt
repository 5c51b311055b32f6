/*
 * Withdraws the selected tier amount and passes the item's new-user flag. On success it tracks the
 * result and, for new-user items, marks that withdrawal completed. It then shows a dialog amount
 * resolved from the item and the selected index.
 */
package cn.zalvatec.koudai.main.ui.earnings

import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem

internal suspend fun runWithdraw(
    activity: MyEarningsActivity,
    withdrawAmountYuan: Double,
    item: WithdrawConfigItem,
) {
    val result = activity.viewModel.withdraw(withdrawAmountYuan, item.isNewUser, false)
    val body = result.data
    // Success needs both a body and ok. An ok result without a body falls through to the risk
    // check and then the failure toast.
    if (body != null && result.ok) {
        activity.trackWithdrawSysResult(true, withdrawAmountYuan)
        if (item.isNewUser) {
            activity.markNewUserWithdrawCompleted()
        }
        activity.showAuthorizedWithdrawSuccessDialog(
            activity.resolveTierAuthorizedDialogAmount(
                item,
                activity.selectedWithdrawalIndex,
                withdrawAmountYuan,
            ),
        )
    } else if (result.accountRiskBlocked) {
        activity.showRiskBlockedDialog()
    } else {
        activity.toastWithdrawApiFailure(result.blocked)
        if (!result.blocked) {
            activity.trackWithdrawSysResult(false, withdrawAmountYuan, "api_fail")
        }
    }
}
