/*
 * One time slot's cup: status, coin reward, and optional countdown, action text, number and time
 * bounds.
 */
package cn.zalvatec.koudai.main.ui.cash.model

data class WaterCupItem(
    val timeSlot: String,
    val status: CupStatus,
    val coinReward: Int,
    val countdown: String? = null,
    val actionText: String? = null,
    val cupNumber: Int? = null,
    /** 开始时刻，可为 null */
    val startTimeMillis: Long? = null,
    /** 结束时刻，可为 null */
    val endTimeMillis: Long? = null
) {
    /**
     * Exactly one state per cup; nothing enforces matching optional fields.
     */
    enum class CupStatus {
        CLAIMED,      // 已领取
        PENDING,      // 待领取
        COUNTDOWN,    // 倒计时
        LOCKED,       // 未解锁
        EXPIRED       // 时间已过（不可领取）
    }
}
