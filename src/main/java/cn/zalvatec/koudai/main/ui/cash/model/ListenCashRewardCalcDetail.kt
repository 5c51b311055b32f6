/*
 * Holds each intermediate value of a listen-for-cash reward calculation, from ad revenue and eCPM
 * through ratio and fen bounds to the clamped fen and displayed yuan. It can also render them all
 * as multi-line text.
 */
package cn.zalvatec.koudai.main.ui.cash.model

import java.io.Serializable

/**
 * 听书领现金计算详情，可转为 Toast 文案展示。
 */
data class ListenCashRewardCalcDetail(
    val publisherRevenue: Double? = null,
    val rmbEcpm: Double? = null,
    val ratio: Double? = null,
    val minCashFen: Int? = null,
    val maxCashFen: Int? = null,
    val fallbackAmountYuan: String? = null,
    val impressionYuan: Double? = null,
    val rawRewardYuan: Double? = null,
    val clampedFen: Long = 0,
    val displayYuan: String = "0",
) : Serializable {

    /**
     * Each field goes on its own line in declaration order. Only publisherRevenue and rmbEcpm have
     * an explicit null fallback, but the other nullable fields also print as null when unset.
     */
    fun toToastMessage(): String = buildString {
        append("听书领现金计算\n")
        append("publisherRevenue=${publisherRevenue ?: "null"}\n")
        append("rmbEcpm=${rmbEcpm ?: "null"}\n")
        append("ratio=$ratio\n")
        append("minCashFen=$minCashFen maxCashFen=$maxCashFen\n")
        append("fallback=$fallbackAmountYuan\n")
        append("impressionYuan=$impressionYuan\n")
        append("rawRewardYuan=$rawRewardYuan\n")
        append("clampedFen=$clampedFen\n")
        append("result=$displayYuan")
    }
}
