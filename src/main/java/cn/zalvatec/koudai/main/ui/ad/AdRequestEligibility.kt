package cn.zalvatec.koudai.main.ui.ad

/**
 * Outcome of checking whether an ad request may proceed.
 */
enum class AdRequestEligibility {
    ALLOW,          // 允许看广告
    DAILY_LIMIT,    // 超过每日上限
    SERVER_BLOCKED, // 服务端禁止
    ABORT,          // 请求中断
    EMULATOR        // 检测到模拟器
}
