package cn.zalvatec.koudai.main.ui.cash.model

/**
 * 听书领现金档位数据模型。
 *
 * @property id 档位唯一标识（如 "listen_cash_30"），由时长派生
 * @property amountYuan 领取可得的现金金额（元）
 * @property durationLabel 时长展示文案（如 "30秒"、"1分钟"），UI 按钮显示用
 * @property durationSeconds 时长（秒）
 * @property isClaimed 当前档位是否已被领取
 */
data class ListenCashRewardItem(
    val id: String,
    val amountYuan: String,
    val durationLabel: String,
    val durationSeconds: Int,
    val isClaimed: Boolean = false,
    val ratio: Double = 1.0,
    val minCashFen: Int? = null,
    val maxCashFen: Int? = null,
) {
    /**
     * Appends the unit to the stored string unchanged, e.g. "12" becomes "12元"; no number
     * formatting is applied.
     */
    fun displayAmount(): String = "${amountYuan}元"
}
