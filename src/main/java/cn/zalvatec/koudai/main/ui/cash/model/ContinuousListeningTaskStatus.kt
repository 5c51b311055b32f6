package cn.zalvatec.koudai.main.ui.cash.model

import com.google.gson.annotations.SerializedName

/**
 * 连续收听任务状态配置。
 */
data class ContinuousListeningTaskStatus(
    /**
     * 配置总天数。
     */
    val max: Int,
    /**
     * 任务开始日期（接口字段 createTime）。
     */
    @SerializedName("createTime")
    val startDate: String,
    /**
     * 最后一次领取日期（接口字段 lastClaimDate）；可为 null。
     */
    @SerializedName("lastClaimDate")
    val claimDate: String?,
    /**
     * 已领取到的天数下标。
     */
    val claimIndex: Int,
    /**
     * 当前是否可领取，默认 false。
     */
    val canClaim: Boolean = false,
    /**
     * 每日奖励配置列表。
     */
    val config: List<ContinuousListeningConfig>
)
