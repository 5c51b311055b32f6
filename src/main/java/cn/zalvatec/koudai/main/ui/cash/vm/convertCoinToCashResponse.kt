/*
 * Passes the coin-to-cash conversion to meRepository and returns its response, which may be null.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

import cn.zalvatec.koudai.main.ui.me.model.ConvertCashResponse

suspend fun CashViewModel.convertCoinToCashResponse(): ConvertCashResponse? {
    return meRepository.convertCoinToCash()
}
