/*
 * Returns asset info through the same meRepository call as fetchAsset, and null is possible.
 */
package cn.zalvatec.koudai.main.ui.cash.vm

import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo

suspend fun CashViewModel.fetchAssetForAdClaim(): AssetInfo? {
    return meRepository.getAsset()
}
