package cn.zalvatec.koudai.main.ui.cash.model

/**
 * 今日累计在听档位配置。
 *
 * @param mount        档位金额。
 */
data class DrinkTaskConfig(
    val index: Int,
    val mount: Int,
    val startTime: String,
    val endTime: String,
    val claimed: Boolean?
)
