package cn.zalvatec.koudai.main.ui.cash.model

/**
 * 今日累计在听档位列表（【赚钱】页卡片展示用）。
 */
data class DrinkTaskStatus (
    /** 用户 ID。 */
    val uid: Long,
    /** 当天日期。 */
    val currentDay: String,
    /** 已领取档位下标。 */
    val obtainedTaskIndex: Int,
    /** 档位列表。 */
    val configList: List<DrinkTaskConfig>
)
