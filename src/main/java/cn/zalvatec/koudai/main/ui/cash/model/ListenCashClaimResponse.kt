package cn.zalvatec.koudai.main.ui.cash.model

/**
 * 今日档位手动领取结果。
 */
data class ListenCashClaimResponse(
    val amountYuan: String? = null,
    val earnPageCashFen: Long = 0L,
    val calcDetail: ListenCashRewardCalcDetail? = null
)
