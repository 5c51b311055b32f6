/*
 * Calls ListenCashConfigManager.refreshConfigsFromServer, and applyListenCashPendingClaim runs it
 * on the IO dispatcher before it reads tier bounds.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

import cn.zalvatec.koudai.main.ui.cash.config.ListenCashConfigManager

suspend fun refreshListenCashConfigs() {
    ListenCashConfigManager.refreshConfigsFromServer()
}
