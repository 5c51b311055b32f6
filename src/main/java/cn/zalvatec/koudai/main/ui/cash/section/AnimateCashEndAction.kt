/*
 * Callback run when the cash balance roll animation ends: it logs amountYuan and sets the
 * section's balance display to amountFen.
 */
package cn.zalvatec.koudai.main.ui.cash.section

import cn.veldelor.lib_base.utils.LogCatUtils

/** 现金余额滚动动画结束：按最终金额刷新余额区。 */
class AnimateCashEndAction(
    private val amountYuan: String,
    private val section: AssetHeaderSection,
    private val amountFen: Long
) : () -> Unit {
    override fun invoke() {
        LogCatUtils.d("ListenCashAnim", "animateCashBalance end $amountYuan")
        section.updateBalanceDisplay(amountFen)
    }
}
