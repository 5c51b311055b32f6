/*
 * One check-in day, with its date, index, reward and status.
 */
package cn.zalvatec.koudai.main.ui.cash.model

data class CheckInTask(
    val checkInDate: String?,   // 签到日期
    val index: Int,
    val mount: Int,             // 签到奖励
    val status: String          // 签到状态
)
