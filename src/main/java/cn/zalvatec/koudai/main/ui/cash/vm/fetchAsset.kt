/*
 * Returns the asset info from meRepository, which may be null.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo

suspend fun CashViewModel.fetchAsset(): AssetInfo? {
    return meRepository.getAsset()
}
