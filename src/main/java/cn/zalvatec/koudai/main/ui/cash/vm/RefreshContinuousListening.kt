/*
 * Runs getContinuousListeningTask and logs any Exception under the CashViewModel tag rather than
 * letting it propagate.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

import cn.veldelor.lib_base.utils.LogCatUtils

private suspend fun CashViewModel.refreshContinuousListening() {
    try {
        getContinuousListeningTask()
    } catch (e: Exception) {
        LogCatUtils.e("CashViewModel", "refreshAllData - getContinuousListeningTask error", e)
    }
}
