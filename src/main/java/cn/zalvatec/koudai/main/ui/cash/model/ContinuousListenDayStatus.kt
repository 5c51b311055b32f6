package cn.zalvatec.koudai.main.ui.cash.model

/** 连续听书单日状态 */
data class ContinuousListenDayStatus(
    val day: Int,
    val rewardAmount: Int,
    val isCompleted: Boolean,
    val isClaimed: Boolean,
    val label: String?
)
