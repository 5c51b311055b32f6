/*
 * Groups a list of cash entries with their total count and page count.
 */
package cn.zalvatec.koudai.main.ui.me.model

data class CashFlow(
    val total: Int,
    val pages: Int,
    val list: List<CashFlowItem>
)
