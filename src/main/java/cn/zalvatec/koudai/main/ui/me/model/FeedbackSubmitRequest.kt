package cn.zalvatec.koudai.main.ui.me.model

/**
 * 提交反馈请求体。
 */
data class FeedbackSubmitRequest(
    val description: String,      // 反馈内容描述
    val phoneNumber: String,      // 电话号码
    val scenario: String,         // 场景
    val wechat: String,           // 微信号
)
