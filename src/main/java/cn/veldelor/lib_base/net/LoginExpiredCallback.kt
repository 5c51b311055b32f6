package cn.veldelor.lib_base.net

/**
 * 登录过期回调接口
 */
interface LoginExpiredCallback {
    /**
     * 登录状态过期时调用
     */
    fun onLoginExpired()
}
