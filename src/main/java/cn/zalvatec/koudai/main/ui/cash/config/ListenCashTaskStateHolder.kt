/*
 * Shares the listen-cash tier list as a process-wide StateFlow: update pushes a new list and clear
 * resets it. Collectors of tiers start from an empty list and see each new value that differs from
 * the current one.
 */
package cn.zalvatec.koudai.main.ui.cash.config

import cn.zalvatec.koudai.main.ui.cash.model.ListenCashRewardItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 听书现金（listenCashTask）阶梯 UI 状态。
 */
object ListenCashTaskStateHolder {

    private val mutableTiers = MutableStateFlow<List<ListenCashRewardItem>>(emptyList())
    val tiers: StateFlow<List<ListenCashRewardItem>> = mutableTiers.asStateFlow()

    fun update(tiers: List<ListenCashRewardItem>) {
        mutableTiers.value = tiers
    }

    fun clear() {
        mutableTiers.value = emptyList()
    }
}
