/*
 * Turns ad revenue into a cash reward in fen for the listen-for-cash task, and into a yuan string
 * for display. The per-impression revenue comes from resolveImpressionRevenueYuan and is
 * multiplied by a positive ratio. yuanToClampedFen clamps that amount in yuan, rounds it to fen,
 * and then passes it through clampToCashBounds again. calculateDetail reuses
 * calculateClampedRewardFen, so its displayed amount matches the fen value. If that value is 0, it
 * falls back to the configured yuan amount.
 */
package cn.zalvatec.koudai.main.ui.cash.model

import cn.veldelor.lib_base.utils.MoneyUtils
import kotlin.math.roundToLong

/**
 * 听广告领现金奖励金额计算：
 * - 单次广告展示收益（元）优先取 `publisherRevenue`，否则用 `rmbEcpm/1000`（元）。
 * - 领取金额 = 单次展示收益 × ratio，再按最小/最大领取额限幅并舍入到整分。
 */
object ListenCashRewardAmountCalculator {

    /** `rmb_ecpm` 为千次展示价（元），单次等价 = ecpm/1000。 */
    private const val ECPM_IMPRESSIONS = 1000.0

    private fun formatYuanFromFen(fen: Long): String {
        val y = fen / 100.0
        // Whole yuan drop the decimals and other amounts keep two places: 200 fen gives "2" and
        // 150 fen gives "1.50".
        return if (fen % 100L == 0L) (fen / 100L).toString() else "%.2f".format(y)
    }

    /** 将元金额按最小/最大领取额限幅后换算为分；[maxCashFen] 小于最小额时以最小额为上限。 */
    private fun yuanToClampedFen(
        rewardYuan: Double,
        minCashFen: Int?,
        maxCashFen: Int?
    ): Long {
        // A reward of zero or less skips the yuan math, so it yields the minimum bound if one is
        // set, or 0 otherwise.
        if (rewardYuan <= 0.0) {
            return clampToCashBounds(0L, minCashFen, maxCashFen)
        }
        var min = minCashFen?.toLong()?.takeIf { it > 0L }
        val max = maxCashFen?.toLong()?.takeIf { it > 0L }
        var minY = min?.div(100.0)
        var maxY = max?.div(100.0)
        var r = rewardYuan
        if (minY != null) r = r.coerceAtLeast(minY)
        // When max is below min, min wins: with min 100 fen and max 50 fen, the cap becomes 1.00
        // yuan.
        if (maxY != null) r = if (minY != null) {
            r.coerceAtMost(maxOf(maxY, minY))
        } else {
            r.coerceAtMost(maxY)
        }
        // Rounding happens here: 0.01234 yuan becomes 1.234 fen, which rounds to 1 and is then
        // clamped again in fen.
        return clampToCashBounds((r * 100.0).roundToLong(), minCashFen, maxCashFen)
    }

    /**
     * @param publisherRevenue 单次广告展示收益（元），优先使用
     * @param rmbEcpm 千次展示价（元）；无有效 publisherRevenue 时以 `/1000` 作为单次展示收益
     * @param ratio 金额系数
     * @param minCashFen 最小领取额（分），可空
     * @param maxCashFen 最大领取额（分），可空
     */
    fun calculateClampedRewardFen(
        publisherRevenue: Double? = null,
        rmbEcpm: Double? = null,
        ratio: Double?,
        minCashFen: Int? = null,
        maxCashFen: Int? = null
    ): Long {
        // A null or non-positive ratio means no revenue-based reward, so both exits below return
        // only the clamped zero, which is the minimum or 0.
        val r = ratio?.takeIf { it > 0.0 }
        if (r != null) {
            val rev = resolveImpressionRevenueYuan(publisherRevenue, rmbEcpm)
            if (rev != null) {
                return yuanToClampedFen(rev * r, minCashFen, maxCashFen)
            }
            return clampToCashBounds(0L, minCashFen, maxCashFen)
        }
        return clampToCashBounds(0L, minCashFen, maxCashFen)
    }

    /**
     * 详细拆解 + 展示用领取金额（元），与 [calculateClampedRewardFen] 一致；
     * 计算结果为 0 时依次回退到 [fallbackAmountYuan]、最小领取额。
     */
    fun calculateDetail(
        publisherRevenue: Double? = null,
        rmbEcpm: Double? = null,
        ratio: Double?,
        minCashFen: Int? = null,
        maxCashFen: Int? = null,
        fallbackAmountYuan: String?
    ): ListenCashRewardCalcDetail {
        val r = ratio?.takeIf { it > 0.0 }
        val rev = resolveImpressionRevenueYuan(publisherRevenue, rmbEcpm)
        // The unclamped product is kept only for the detail record, and it stays null if the ratio
        // or revenue is missing.
        val rew: Double? = if (r != null && rev != null) rev * r else null
        val displayFen = calculateClampedRewardFen(
            publisherRevenue = publisherRevenue,
            rmbEcpm = rmbEcpm,
            ratio = ratio,
            minCashFen = minCashFen,
            maxCashFen = maxCashFen
        )
        val amountStr = when {
            displayFen > 0L -> formatYuanFromFen(displayFen)
            else -> {
                // The fallback yuan string is converted to fen and must pass through the same
                // bounds before it is shown.
                val fb = fallbackAmountYuan?.let { MoneyUtils.yuanToFen(it).toLong() } ?: 0L
                val cFb = clampToCashBounds(fb, minCashFen, maxCashFen)
                when {
                    cFb > 0L -> formatYuanFromFen(cFb)
                    (minCashFen ?: 0) > 0 -> formatYuanFromFen(minCashFen!!.toLong())
                    else -> "0"
                }
            }
        }
        return ListenCashRewardCalcDetail(
            publisherRevenue, rmbEcpm, ratio, minCashFen, maxCashFen, fallbackAmountYuan,
            rev, rew, displayFen, amountStr
        )
    }

    fun clampToCashBounds(
        calculatedFen: Long,
        minCashFen: Int?,
        maxCashFen: Int?
    ): Long {
        val minCash = minCashFen?.toLong()?.takeIf { it > 0L }
        val maxCash = maxCashFen?.toLong()?.takeIf { it > 0L }
        var v = calculatedFen
        // With a positive minimum, a zero or negative amount becomes exactly that minimum.
        if (v <= 0L && minCash != null) {
            v = minCash
        }
        if (minCash != null) {
            v = v.coerceAtLeast(minCash)
        }
        // Bounds of zero or less were turned into null above, so they impose no limit.
        if (maxCash != null) {
            v = if (minCash != null) {
                v.coerceAtMost(maxOf(maxCash, minCash))
            } else {
                v.coerceAtMost(maxCash)
            }
        }
        // The final floor means a negative input with no minimum returns 0.
        return v.coerceAtLeast(0L)
    }

    /** 单次展示收益（元）：优先 publisherRevenue，否则 rmbEcpm/1000；均无效时返回 null。 */
    fun resolveImpressionRevenueYuan(publisherRevenue: Double?, rmbEcpm: Double?): Double? {
        // publisherRevenue wins when it is positive; otherwise an ecpm of 12 yuan gives 12 / 1000
        // = 0.012 yuan per impression.
        val pr = publisherRevenue?.takeIf { it > 0.0 }
        if (pr != null) return pr
        val e = rmbEcpm?.takeIf { it > 0.0 }
        if (e != null) {
            return e / ECPM_IMPRESSIONS
        }
        return null
    }
}
