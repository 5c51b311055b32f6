/*
 * Runs a withdrawal call that may return null. It either opens the withdrawal progress page with
 * the response prefetched or passes the body to onPageSuccess. In finally it ends the in-page
 * withdraw unless the progress page was launched.
 */
package cn.zalvatec.koudai.main.ui.earnings

import android.content.Intent
import cn.zalvatec.koudai.main.ui.earnings.vm.MyEarningsViewModel
import cn.zalvatec.koudai.main.ui.me.model.WithdrawResponse

internal suspend fun runUnauthorizedWithdraw(
    activity: MyEarningsActivity,
    withdrawCall: suspend () -> MyEarningsViewModel.WithdrawResult?,
    onApiFailExtra: ((Boolean) -> Unit)?,
    onPageSuccess: (WithdrawResponse) -> Unit,
    createIntent: () -> Intent,
) {
    var keepInPageLoading = true
    try {
        // A null result returns at once, and finally still ends the in-page state.
        val result = withdrawCall() ?: return
        val body = result.data
        // Here the risk block is checked before success, unlike the other runners.
        if (result.accountRiskBlocked) {
            activity.showRiskBlockedDialog()
        } else if (body != null && result.ok) {
            // Only an unauthorized body with a non-empty packageValue goes to the progress page.
            if (!body.authorizationStatus && !body.packageValue.isNullOrEmpty()) {
                WithdrawalProgressActivity.setPrefetchedWithdrawResponse(body)
                // 跳转提现进度页时不结束页内加载
                keepInPageLoading = false
                activity.safeLaunchWithdraw(createIntent())
            } else {
                onPageSuccess(body)
            }
        } else {
            activity.toastWithdrawApiFailure(result.blocked)
            onApiFailExtra?.invoke(result.blocked)
        }
    } finally {
        if (keepInPageLoading) {
            activity.endInPageWithdraw()
        }
    }
}
