package cn.zalvatec.koudai.main.ui.earnings.model

/**
 * 提现进度数据类
 */
data class WithdrawalProgressData(
    val status: WithdrawalProgressStatus, // 提现状态
    val amount: Double, // 提现金额
    val steps: List<WithdrawalStep> // 提现步骤列表
)
