/*
 * Supplies the twelve built-in reward tiers from three parallel arrays read by a shared index.
 * defaultConfigs pairs each index's seconds, label and yuan amount. buildTierItems turns those
 * configs into display items, marking as claimed those whose ids appear in the caller's set.
 */
package cn.zalvatec.koudai.main.ui.cash.model

/**
 * 听书领现金默认配置（12 档：30 秒–90 分钟）。
 */
object ListenCashRewardDefaults {

    // 各档时长（秒）
    private val DURATION_SECONDS = intArrayOf(
        30, 60, 120, 180, 300, 600, 900, 1800, 2700, 3600, 4500, 5400,
    )

    /**
     * Must keep the same length and order as DURATION_SECONDS and AMOUNT_YUAN, because
     * defaultConfigs reads all three using the seconds array's indices.
     */
    private val DURATION_LABELS = arrayOf(
        "30秒", "1分钟", "2分钟", "3分钟", "5分钟", "10分钟",
        "15分钟", "30分钟", "45分钟", "60分钟", "75分钟", "90分钟",
    )

    // 各档金额: 1/2/3/5/8/12/18/22/38/46/66/88 元
    private val AMOUNT_YUAN = arrayOf(
        "1", "2", "3", "5", "8", "12", "18", "22", "38", "46", "66", "88",
    )

    /** 默认 12 档全部配置。 */
    fun defaultConfigs(): List<ListenCashConfig> =
        DURATION_SECONDS.indices.map { i ->
            ListenCashConfig(
                duration = DURATION_LABELS[i],
                durationSeconds = DURATION_SECONDS[i],
                amountYuan = AMOUNT_YUAN[i],
            )
        }

    /** 与 [defaultConfigs] 对齐的展示档位列表。 */
    fun buildTierItems(claimedIds: Set<String> = emptySet()): List<ListenCashRewardItem> =
        defaultConfigs().map { config ->
            val id = "listen_cash_${config.durationSeconds}"
            // For example, the 300-second tier gets the id listen_cash_300 and is claimed only if
            // that exact id is in claimedIds.
            ListenCashRewardItem(
                id = id,
                amountYuan = config.resolvedAmountYuan(),
                durationLabel = config.duration,
                durationSeconds = config.durationSeconds,
                isClaimed = id in claimedIds,
                ratio = 1.0,
            )
        }

    /**
     * Returns "88", the amount of the last tier.
     */
    fun maxAmountYuan(): String = AMOUNT_YUAN.last()
}
