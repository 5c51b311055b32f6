/*
 * Cash page sections implement this; view-destruction cleanup defaults to nothing.
 */
package cn.zalvatec.koudai.main.ui.cash.section

/**
 * 页面板块统一接口
 */
interface CashSection {
    fun onDestroyView() {}
}
