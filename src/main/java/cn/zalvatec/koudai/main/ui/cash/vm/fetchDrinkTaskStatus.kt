/*
 * Returns the drink task status from cashRepository, or null when it gives none.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

import cn.zalvatec.koudai.main.ui.cash.model.DrinkTaskStatus

suspend fun CashViewModel.fetchDrinkTaskStatus(): DrinkTaskStatus? {
    return cashRepository.getDrinkTaskStatus()
}
