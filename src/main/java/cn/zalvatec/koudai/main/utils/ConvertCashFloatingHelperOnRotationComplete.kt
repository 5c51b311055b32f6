/*
 * After a rotation completes, syncs the coin baseline with animation, without forcing.
 */
package cn.zalvatec.koudai.main.utils

internal suspend fun ConvertCashFloatingHelper.onRotationComplete() {
    syncEarnedCoinsBaselineIfNeeded(force = false, animate = true)
}
