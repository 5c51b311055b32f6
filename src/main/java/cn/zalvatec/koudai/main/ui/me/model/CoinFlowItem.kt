/*
 * One coin entry, with the same fields as CashFlowItem: desc, opDate, scene.
 */
package cn.zalvatec.koudai.main.ui.me.model

data class CoinFlowItem(
    val desc: String,
    val opDate: String,
    val scene: String
)
