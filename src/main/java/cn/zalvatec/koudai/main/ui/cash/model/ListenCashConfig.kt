package cn.zalvatec.koudai.main.ui.cash.model

import kotlin.math.roundToInt

/**
 * 听广告领现金任务配置（单项）。
 *
 * @param duration        目标听广告时长，用于 UI 展示
 * @param durationSeconds 目标听广告时长（秒）
 * @param amountYuan      服务端直接返回的领取金额（元）
 * @param amount          金额字段（元）；[amountYuan] 为空时使用
 * @param cashAmount      兼容字段；优先级低于 amount
 * @param ratio           金额系数，乘以单次广告展示收益（元）得领取金额
 * @param minCash         最小领取额（分）；为空或不大于 0 表示无门槛
 * @param maxCash         最大领取额（分）；为空或不大于 0 表示不限制
 */
data class ListenCashConfig(
    val duration: String,
    val durationSeconds: Int,
    val amountYuan: String? = null,
    val amount: Double? = null,
    val cashAmount: Int? = null,
    val ratio: Double? = null,
    val minCash: Double? = null,
    val maxCash: Double? = null
) {
    /** 展示与直接领取用的标准元值。 */
    fun resolvedAmountYuan(): String {
        // A non-blank amountYuan always wins. After it come amount, then cashAmount, then "0". A
        // blank string counts as unset.
        amountYuan?.takeIf { it.isNotBlank() }?.let { return it }
        // Whole values drop the decimal part, so 2.0 gives "2" and 2.5 gives "2.5".
        amount?.let { value ->
            return if (value % 1.0 == 0.0) value.toInt().toString() else value.toString()
        }
        cashAmount?.let { return it.toString() }
        return "0"
    }

    /** 最大领取额（分）；未设置或不大于 0 时为 null。 */
    fun resolvedMaxCashFen(): Int? = maxCash?.takeIf { it > 0.0 }?.roundToInt()

    /** 最小领取额（分）；未设置或不大于 0 时为 null。 */
    fun resolvedMinCashFen(): Int? = minCash?.takeIf { it > 0.0 }?.roundToInt()
}
