/*
 * Carries a login response; success means errCode 0 plus a non-empty code.
 */
package cn.zalvatec.koudai

/**
 * 微信登录结果
 */
data class WeChatLoginResult(
    val code: String?,
    val state: String?,
    val errCode: Int,
    val errStr: String?
) {
    val isSuccess: Boolean
        get() = errCode == 0 && !code.isNullOrEmpty()
}
