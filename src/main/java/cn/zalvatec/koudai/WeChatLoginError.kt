package cn.zalvatec.koudai

/**
 * Cancellation is reported through onCancel rather than through one of these values.
 */
enum class WeChatLoginError {
    NOT_INSTALLED,      // 未安装微信
    USER_CANCEL,        // 用户取消
    AUTH_DENIED,        // 授权被拒绝
    SEND_FAILED,        // 发送请求失败
    NETWORK_ERROR,      // 网络错误
    UNKNOWN_ERROR       // 未知错误
}
