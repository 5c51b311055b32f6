package cn.zalvatec.koudai.main.ui.earnings.model

/**
 * 收益页面数据模型
 */
data class EarningsData(
    val goldCoins: Long = 0, // 金币数量
    val balance: Double = 0.0 // 余额
)
