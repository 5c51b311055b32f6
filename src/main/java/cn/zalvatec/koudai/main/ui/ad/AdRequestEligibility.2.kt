package cn.zalvatec.koudai.main.ui.ad

import cn.veldelor.lib_base.utils.EmulatorDetector

/**
 * 统一资格判定：模拟器 -> 每日限额 -> 服务端结论。
 */
suspend fun evaluateAdRequestEligibility(
    isDailyLimited: () -> Boolean = { AdDailyLimitGuard.isLimited() },
    getServerDecision: suspend () -> AdPlaybackCanShowDecision = { AdPlaybackCanShowGuard.getDecision() }
): AdRequestEligibility {
    // The emulator check comes first, so a blocked device never reaches the daily limit check or
    // the server call.
    if (EmulatorDetector.isEmulator) return AdRequestEligibility.EMULATOR
    if (isDailyLimited()) return AdRequestEligibility.DAILY_LIMIT

    return when (getServerDecision()) {
        AdPlaybackCanShowDecision.BLOCK -> AdRequestEligibility.SERVER_BLOCKED
        AdPlaybackCanShowDecision.ABORT -> AdRequestEligibility.ABORT
        AdPlaybackCanShowDecision.ALLOW -> {
            // The daily limit is checked again after the suspend server call, in case the limit
            // was reached while that call was waiting.
            if (isDailyLimited()) AdRequestEligibility.DAILY_LIMIT else AdRequestEligibility.ALLOW
        }
    }
}
