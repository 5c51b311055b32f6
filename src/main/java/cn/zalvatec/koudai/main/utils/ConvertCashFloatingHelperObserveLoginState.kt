/*
 * Forces an unanimated coin baseline sync, then requests a refresh that also rechecks visibility.
 */
package cn.zalvatec.koudai.main.utils

internal suspend fun ConvertCashFloatingHelper.observeLoginStateRefresh() {
    syncEarnedCoinsBaselineIfNeeded(force = true, animate = false)
    requestRefresh(shouldRefreshVisibility = true)
}
