/*
 * Immutable reward entry; isClaimed defaults to false and cannot change.
 */
package cn.zalvatec.koudai.main.ui.cash.model

data class RewardItem(
    val id: String,
    val coinAmount: Int,
    val duration: String,
    val durationSeconds: Int,
    val isClaimed: Boolean = false
)
