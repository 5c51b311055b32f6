/*
 * Forces an unanimated earned coins baseline sync, then refreshes if showing.
 */
package cn.zalvatec.koudai.main.utils

internal suspend fun ConvertCashFloatingHelper.initSyncAndRefresh() {
    syncEarnedCoinsBaselineIfNeeded(force = true, animate = false)
    refreshIfShowing()
}
