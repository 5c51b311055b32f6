/*
 * Loads asset info off the main thread and shows the WeChat payment dialog when earn-page cash
 * reaches 50 fen, passing the amount converted from fen to yuan. forceCheck skips only the
 * minimum-interval check, never the shown-flag check.
 */
package cn.zalvatec.koudai.main.ui

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.MoneyUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.checkWechatPaymentDialog(forceCheck: Boolean) {
    val assetInfo = withContext(Dispatchers.IO) {
        viewModel.getAssetInfo()
    }

    val currentTime = System.currentTimeMillis()
    // Checked after the IO load, since another call may have shown the dialog meanwhile.
    if (dialogShown) {
        LogCatUtils.d(
            "WechatPaymentDialog",
            "Skip: dialog was shown by another call during async"
        )
        return
    }
    if (currentTime - lastShowMillis < minIntervalMillis && !forceCheck) {
        LogCatUtils.d(
            "WechatPaymentDialog",
            "Skip: interval check failed after async"
        )
        return
    }
    assetInfo?.earnPageCashFen?.let { earnPageCashFen ->
        // Only show the dialog from 50 fen upwards
        if (earnPageCashFen >= 50L) {
            showWechatPaymentDialog(
                cashMoney = MoneyUtils.fenToYuanString(earnPageCashFen),
                assetInfo = assetInfo
            )
        }
    }
}
