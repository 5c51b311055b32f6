/*
 * Pairs a bubble's coin reward with its string id.
 */
package cn.zalvatec.koudai.main.ui.cash.model

data class BubbleCoinTask(
    val coinsNumber: Int,
    val id: String
)
