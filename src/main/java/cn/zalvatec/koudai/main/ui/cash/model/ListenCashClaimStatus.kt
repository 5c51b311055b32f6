package cn.zalvatec.koudai.main.ui.cash.model

/**
 * 听广告领现金任务领取状态。
 *
 * @param timeTotal        累计听广告时长
 * @param currentTaskIndex 当前可领的任务序号，默认 -1
 * @param obtainedTaskIndex 已领取到的任务序号，默认 -1
 */
data class ListenCashClaimStatus(
    val timeTotal: Int = 0,
    val currentTaskIndex: Int = -1,
    val obtainedTaskIndex: Int = -1
)
