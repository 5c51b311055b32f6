/*
 * Holds one snapshot of the user's cash-page assets: coin balance, cash in fen, withdrawal state,
 * ad counters and tomorrow's scenario. The getters add the listening cash cash2 to cash. A
 * negative cash2 counts as zero, and the sum is clamped at zero, so cash=500 with cash2=-20 gives
 * earnPageCashFen 500.
 */
package cn.zalvatec.koudai.main.ui.cash.model

data class AssetInfo(
    val coinBalance: Long = 0,
    val cash: Long = 0,                     // 现金（分）
    val todayGetCoin: Long = 0,              // 今日获得金币
    val cashNewComer: Int = 0,            // 是否是新用户
    val lastWithdrawTime: String? = null,      // 最后一次提现时间
    val isWithdrawnToday: Boolean = false,    // 今天是否已提现
    val cashTotal: Int = 0,               // 历史提现总额（分）
    val withdrawableCash: String? = null,    // 可提现现金（元）
    val percent: Double = 0.0,             // 现金的汇率（比如 0.01）
    val adCount: Int = 0,                 // 当前现金广告看过的数量
    val adCountConfig: Int = 0,             // 现金广告数量上限
    val authorizationStatus: Boolean = false,   // 是否已授权
    val tomorrowScenario: Int = 1,              // 明日场景：2 可提现
    val tomorrowLabel: String? = null,          // 明日文案
    val tomorrowActualAmount: String? = null,   // 明日金额
    val cash2: Long = 0                         // 听书现金（分）
) {
    /** 听书现金（分），不小于 0 */
    val listenCashFen: Long
        get() = cash2.coerceAtLeast(0L)

    /** 收益页展示的现金总额（分）：cash 与 listenCashFen 之和，不小于 0 */
    val earnPageCashFen: Long
        get() = (listenCashFen + cash).coerceAtLeast(0L)

    /**
     * Only scenario 2 counts as withdrawable tomorrow; the default 1 and every other value give
     * false.
     */
    val isTomorrowWithdrawable: Boolean
        get() = tomorrowScenario == 2
}
