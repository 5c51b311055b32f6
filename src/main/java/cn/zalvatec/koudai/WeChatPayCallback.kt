package cn.zalvatec.koudai

/**
 * 支付结果回调接口
 */
interface WeChatPayCallback {
    /**
     * 支付成功
     */
    fun onSuccess()

    /**
     * 支付失败
     * @param error 错误类型
     * @param message 错误信息
     */
    fun onError(error: WeChatPayError, message: String)

    /**
     * 用户取消支付
     */
    fun onCancel()
}
