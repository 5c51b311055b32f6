/*
 * Resolves the coin amount for the review ad slot from AdSlotConfigManager. A read-only peek
 * serves display, and a consuming read runs right before the ad request. When the manager returns
 * null, both amount methods fall back to defaultFallback, which prefers the slot's configured coin
 * over a fixed 2000.
 */
package cn.zalvatec.koudai.main.ui.ad

import cn.veldelor.lib_ad.config.AdSlotConfigManager
import cn.veldelor.lib_ad.config.AdSlotKey
import cn.veldelor.lib_base.utils.LogCatUtils

/**
 * 审核广告统一取数与展示金额。
 * - [getReviewAdKey] / [isReviewAdKey]：审核位 ad_key
 * - [peekDisplayCoin]：仅展示，不减少配额
 * - [consumeLaunchCoin]：请求广告前消费金额
 */
object ReviewAdCoinHelper {

    fun getReviewAdKey(): String = AdSlotKey.GOLD_COIN_REVIEW_BUTTON.adKey

    /**
     * This is the default argument of both amount methods, so each call that omits fallback reads
     * the slot config again.
     */
    fun defaultFallback(): Int {
        val adKey = getReviewAdKey()
        // Only a strictly positive configured coin is used; a missing config, a null coin, zero or
        // a negative value all drop through to 2000.
        AdSlotConfigManager.getAdSlotConfig(adKey)?.coin?.let { if (it > 0) return it }
        return 2000
    }

    fun isReviewAdKey(adKey: String): Boolean = adKey == getReviewAdKey()

    /**
     * 仅查看下一块展示金额，不减少余量。与 [consumeLaunchCoin] 可能不一致，审核位以 consume 为准。
     */
    suspend fun peekDisplayCoin(fallback: Int = defaultFallback()): Int =
        AdSlotConfigManager.peekNextCoin() ?: fallback

    /**
     * 请求广告前消费金额；[uiCoin] 与本次 consume 不一致时打警告，但**仍以本次 consume 为准**。
     * 弹窗应仅用 [peekDisplayCoin] 展示，点击时再 consume。
     */
    suspend fun consumeLaunchCoin(uiCoin: Int? = null, fallback: Int = defaultFallback()): Int {
        // A null result from the manager is replaced by fallback, and that value is what the
        // launch uses.
        val consumed = AdSlotConfigManager.getAdvertisingCoin() ?: fallback
        // A null or non-positive uiCoin skips the check. For example, uiCoin 1500 against consumed
        // 2000 logs a warning but still returns 2000.
        if (uiCoin != null && uiCoin > 0 && uiCoin != consumed) {
            LogCatUtils.w(
                "ReviewAdCoinHelper",
                "展示金币($uiCoin)与本次 launch/ext($consumed)不一致，以 launch 为准；请确保弹窗仅用 peekDisplayCoin 展示、点击时再 consume"
            )
        }
        return consumed
    }
}
