package cn.zalvatec.koudai.main.utils

/** 听书领现金浮标一次渲染的内容：标题或倒计时两行、待领取数与按钮文案。 */
data class ListenCashFloatingUiState(
    val mode: ListenCashFloatingDisplayMode,
    val title: String?,
    val prefix: String?,
    val value: String?,
    val pendingCount: Int,
    val buttonText: String
)
