/*
 * Sealed hierarchy of network failures, each with a numeric code: 401 for an expired token, the
 * HTTP or business code for server and business errors, -2 for a timeout, -1 for a network failure
 * and -999 for an unknown error.
 */
package cn.veldelor.lib_base.net

/**
 * 自定义网络异常
 */
sealed class NetworkException(message: String, val code: Int = -1) : Exception(message) {
    
    class TokenExpiredError(message: String = "登录已过期，请重新登录") : NetworkException(message, 401)
    
    class ServerError(val httpCode: Int, message: String = "服务器异常") : NetworkException(message, httpCode)
    
    class TimeoutError(message: String = "请求超时，请稍后重试") : NetworkException(message, -2)
    
    class NetworkError(message: String = "网络连接失败，请检查网络设置") : NetworkException(message, -1)
    
    class BusinessError(val businessCode: Int, message: String) : NetworkException(message, businessCode)
    
    class UnknownError(message: String = "未知错误") : NetworkException(message, -999)
}
