/*
 * Decoded row of the slot list. The accessor functions fill in fallbacks: placementId() falls back
 * to slotId and scene() falls back to adKey.
 */
package cn.veldelor.lib_ad.config

/**
 * 广告位配置（api/config/adSlot/list）：[adKey] 由哪个平台（GROMORE / TAKU）的哪个广告位投放。
 */
data class AdSlotConfig(
    val adKey: String = "",
    val slotId: String? = null,
    val platform: String? = null,
    val scene: String? = null,
    val placementId: String? = null,
    /** 配置的金币数（审核位等） */
    val coin: Int? = null,
    val rewardGold: Int? = null,
    /** 任务金币；预加载时作为 ext 的 coinMount 回退值 */
    val taskKey: Int? = null,
) {
    fun placementId(): String? = placementId ?: slotId
    fun platform(): String? = platform
    /**
     * A row with no scene reports its adKey as the scene, so scene() is never null.
     */
    fun scene(): String = scene ?: adKey
    fun taskKey(): Int? = taskKey
}
