/*
 * Same shape as CashFlow, but its list holds CoinFlowItem entries.
 */
package cn.zalvatec.koudai.main.ui.me.model

data class CoinFlow(
    val total: Int,
    val pages: Int,
    val list: List<CoinFlowItem>
)
