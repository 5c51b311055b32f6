package cn.zalvatec.koudai.main.ui.me.model

/**
 * 转现返回数据类。
 *
 * coinBalance: 当前币余额
 * cash: 当前现金余额
 * isSuccess: 是否成功
 * exchangedCents: 实际兑换金额（分）
 * coinsNeeded: 兑换所需币数
 */
data class ConvertCashResponse(
    val coinBalance: Long = 0,
    val cash: Long = 0,
    val isSuccess: Boolean = false,
    val exchangedCents: Long = 0,
    val coinsNeeded: Int = 0,
    /** 为 true 时不弹兑换结果确认框 */
    val isSkipConfirm: Boolean = false,
    val hourExceeded: Boolean = false,
)
