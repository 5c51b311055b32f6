/*
 * Pairs a total listening time in seconds with its reward tiers.
 */
package cn.zalvatec.koudai.main.ui.cash.model

data class ListenCashTaskStatus(
    val timeTotalSeconds: Int = 0,
    val tiers: List<ListenCashRewardItem> = emptyList(),
)
