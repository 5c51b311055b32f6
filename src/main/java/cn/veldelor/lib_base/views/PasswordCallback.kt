/*
 * Receives password setup and verification results; each method defaults to doing nothing.
 */
package cn.veldelor.lib_base.views

/**
 * 密码设置/验证结果回调
 */
interface PasswordCallback {
    fun onFirstPasswordSet(password: String) {}
    fun onPasswordConfirmed(password: String) {}
    fun onPasswordVerified(success: Boolean) {}
    fun onPasswordMismatch() {}
}
