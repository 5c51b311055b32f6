package cn.zalvatec.koudai

/**
 * 微信登录回调接口
 */
interface WeChatLoginCallback {
    /**
     * 登录成功回调
     * @param code 授权码，用于换取用户信息
     * @param state 自定义状态参数
     */
    fun onSuccess(code: String, state: String?)

    /**
     * 登录失败回调
     * @param error 错误类型
     * @param message 错误信息
     */
    fun onError(error: WeChatLoginError, message: String)

    /**
     * 登录取消回调
     */
    fun onCancel()
}
