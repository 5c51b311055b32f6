package cn.zalvatec.koudai.main.ui.me.model

/**
 * 用户风险请求体。
 */
data class UserRiskRequest(
    val cheatingMark: String,  // 风险标记
    val userName: String,      // 目标用户名
)
