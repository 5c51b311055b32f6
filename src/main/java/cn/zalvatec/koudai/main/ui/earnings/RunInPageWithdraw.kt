/*
 * Runs block, then ends the in-page withdraw, even on exceptions.
 */
package cn.zalvatec.koudai.main.ui.earnings

internal suspend fun runInPageWithdraw(activity: MyEarningsActivity, block: suspend () -> Unit) {
    try {
        block()
    } finally {
        activity.endInPageWithdraw()
    }
}
