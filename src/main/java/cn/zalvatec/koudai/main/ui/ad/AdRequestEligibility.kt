/*
 * Combines the local and server ad checks into one result and stops at the first failing check:
 * emulator, then daily limit, then server decision.
 */
package cn.zalvatec.koudai.main.ui.ad

import cn.veldelor.lib_base.utils.EmulatorDetector

enum class AdRequestEligibility {
    ALLOW,          // 允许看广告
    DAILY_LIMIT,    // 超过每日上限
    SERVER_BLOCKED, // 服务端禁止
    ABORT,          // 请求中断
    EMULATOR        // 检测到模拟器
}

/**
 * 统一资格判定：模拟器 -> 每日限额 -> 服务端结论。
 */
suspend fun evaluateAdRequestEligibility(
    isDailyLimited: () -> Boolean = { AdDailyLimitGuard.isLimited() },
    getServerDecision: suspend () -> AdPlaybackCanShowDecision = { AdPlaybackCanShowGuard.getDecision() }
): AdRequestEligibility {
    if (EmulatorDetector.isEmulator) return AdRequestEligibility.EMULATOR
    // This check runs before the server call, so a limited user never triggers a fetch.
    if (isDailyLimited()) return AdRequestEligibility.DAILY_LIMIT

    return when (getServerDecision()) {
        AdPlaybackCanShowDecision.BLOCK -> AdRequestEligibility.SERVER_BLOCKED
        AdPlaybackCanShowDecision.ABORT -> AdRequestEligibility.ABORT
        AdPlaybackCanShowDecision.ALLOW -> {
            // The limit is checked a second time because it can change while the server call is
            // suspended.
            if (isDailyLimited()) AdRequestEligibility.DAILY_LIMIT else AdRequestEligibility.ALLOW
        }
    }
}
