/*
 * One cash entry: its desc, opDate and scene text, all non-null.
 */
package cn.zalvatec.koudai.main.ui.me.model

data class CashFlowItem(
    val desc: String,
    val opDate: String,
    val scene: String
)
