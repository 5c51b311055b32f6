package cn.zalvatec.koudai.main.ui.cash.model

/**
 * 今日累计在听档位展示数据。
 */
data class CurrentClaimStatus(
    /** 累计在听时长。 */
    val timeTotal: Int,
    /** 已得数量。 */
    val obtained: Int,
    /** 额外奖励。 */
    val extraCoin: Int,
    /** 最后上报时间；可为 null。 */
    val lastUploadTime: String?,
    /** 当前档位下标。 */
    val currentTaskIndex: Int,
    /** 已领取档位下标。 */
    val obtainedTaskIndex: Int,
    /** 额外奖励是否已领取，默认 false。 */
    val extraCoinClaim: Boolean? = false
)
