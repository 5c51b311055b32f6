/*
 * Wraps the helper's claim-status build so that any exception yields null instead of reaching the
 * caller.
 */
package cn.zalvatec.koudai.main.utils

import cn.zalvatec.koudai.main.ui.cash.model.CurrentClaimStatus

/**
 * 构建领取状态，出错时返回 null
 */
class ClaimStatusTask(private val helper: ConvertCashFloatingHelper) {
    fun run(): cn.zalvatec.koudai.main.ui.cash.model.CurrentClaimStatus? {
        @Suppress("TooGenericExceptionCaught")
        return try { helper.buildClaimStatusFromConfig() } catch (_: Exception) { null }
    }
}
