/*
 * Runs checkInTask and logs any Exception it throws rather than letting it propagate.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

import cn.veldelor.lib_base.utils.LogCatUtils

private suspend fun CashViewModel.refreshCheckIn() {
    try {
        checkInTask()
    } catch (e: Exception) {
        LogCatUtils.e("CashViewModel", "refreshAllData - checkInTask error", e)
    }
}
