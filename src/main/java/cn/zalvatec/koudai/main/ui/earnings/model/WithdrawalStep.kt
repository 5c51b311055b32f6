package cn.zalvatec.koudai.main.ui.earnings.model

/**
 * 提现步骤数据类
 */
data class WithdrawalStep(
    val stepType: StepType, // 步骤类型
    val title: String, // 标题
    val subtitle: String? = null, // 子标题
    val dateTime: String? = null, // 日期时间
    val description: String? = null, // 描述
    val isCompleted: Boolean = false, // 是否已完成
    val isProcessing: Boolean = false // 是否正在处理
) {
    /**
     * Names which step this is; its progress is kept apart, in isCompleted and isProcessing.
     */
    enum class StepType {
        APPLICATION, // 申请提现
        PROCESSING, // 提现中
        SUCCESS // 提现成功
    }
}
