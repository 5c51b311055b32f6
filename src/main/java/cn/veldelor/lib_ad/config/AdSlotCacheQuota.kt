/*
 * Maps an ad key to how many ads may be cached for it.
 */
package cn.veldelor.lib_ad.config

/**
 * 各广告位可缓存的激励广告条数：banner/贴片位不缓存，气泡位同时展示两个气泡所以缓存 2 条，其余 1 条。
 */
object AdSlotCacheQuota {
    private val nonRewardKeys = listOf(
        AdSlotKey.GOLD_COIN_GET_BANNER, AdSlotKey.GOLD_COIN_REWARD_BANNER,
        AdSlotKey.PAGE_BOTTOM_BANNER, AdSlotKey.PLAYER_PREROLL
    ).map { it.adKey }

    fun getQuota(adKey: String): Int = when (adKey) {
        in nonRewardKeys -> 0
        // Any key not listed, whether it is an AdSlotKey or not, gets 1. For example,
        // GOLD_COIN_BUBBLE gives 2 and PLAYER_PREROLL gives 0.
        AdSlotKey.GOLD_COIN_BUBBLE.adKey -> 2
        else -> 1
    }

    fun quotaFor(adKey: String): Int = getQuota(adKey)

    /**
     * Keys in AdSlotKey declaration order, without the slots whose quota is 0.
     */
    fun getAutoPreloadAdKeys(): List<String> = AdSlotKey.entries.map { it.adKey }.filter { getQuota(it) > 0 }
}
