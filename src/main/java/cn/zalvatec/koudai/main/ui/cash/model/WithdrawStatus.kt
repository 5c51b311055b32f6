package cn.zalvatec.koudai.main.ui.cash.model

/**
 * 提现状态
 */
data class WithdrawStatus(
    /** 是否新用户 */
    val isNew: Boolean,
    /** 状态描述文本 */
    val status: String,
    /** 金额 */
    val mount: String,
    /** 今日是否已提现 */
    val isWithDrawToday: Boolean,
    /** 是否已解锁 */
    val isUnlock: Boolean,
    val isMoreThanFive: Boolean
)
