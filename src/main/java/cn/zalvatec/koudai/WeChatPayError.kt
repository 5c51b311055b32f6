package cn.zalvatec.koudai

/**
 * 支付异常类型
 */
enum class WeChatPayError {
    NOT_INSTALLED,      // 未安装微信
    NOT_SUPPORTED,      // 微信版本不支持
    SEND_FAILED,        // 发送请求失败
    PAY_CANCEL,         // 用户取消
    PAY_FAILED          // 支付失败
}
