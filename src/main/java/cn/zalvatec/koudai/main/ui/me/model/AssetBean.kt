/*
 * Holds cash and coin balances plus a flag for whether a withdrawal happened today.
 */
package cn.zalvatec.koudai.main.ui.me.model

data class AssetBean(
    val cash: Int,
    val cashNewComer: Int,
    val coinBalance: Int,
    val isWithdrawnToday: Boolean,
    val lastWithdrawTime: String
)
