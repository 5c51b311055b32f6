/*
 * Logs each HTTP response once it arrives, choosing the log level and detail from the status code.
 * The response is then returned unchanged.
 */
package cn.veldelor.lib_base.net

import cn.veldelor.lib_base.utils.LogCatUtils
import okhttp3.Interceptor
import okhttp3.Response

class ResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val response = chain.proceed(originalRequest)
        
        val url = originalRequest.url.toString()
        val method = originalRequest.method
        val status = response.code
        
        // 读取响应体
        val responseBody = try {
            // peekBody copies the whole body into a separate buffer, so callers can still read the
            // original response. If the read fails, a fixed placeholder text is logged in place of
            // the body.
            val peekedBody = response.peekBody(Long.MAX_VALUE)
            peekedBody.source().use { source ->
                source.request(Long.MAX_VALUE)
                source.buffer.clone().readUtf8()
            }
        } catch (e: Exception) {
            "无法读取响应体"
        }
        
        // Branches are tried from top to bottom, so 403 and 404 match before the 400..499 range
        // and are logged without the body, while other 4xx and all 5xx codes include it. Codes
        // outside these cases, such as 3xx, fall to the final warning.
        when (status) {
            in 200..299 -> {
                // 成功响应
                LogCatUtils.i(
                    "ResponseInterceptor", 
                    "Request success: $method $url -> $status",
                    "请求成功，返回数据：$responseBody"
                )
            }
            403 -> {
                // 403 禁止访问
                LogCatUtils.w(
                    "ResponseInterceptor", 
                    "Forbidden: $method $url -> $status"
                )
            }
            404 -> {
                // 404 未找到
                LogCatUtils.w(
                    "ResponseInterceptor", 
                    "Not Found: $method $url -> $status"
                )
            }
            in 500..599 -> {
                // 5xx 服务器错误
                LogCatUtils.e(
                    "ResponseInterceptor", 
                    "Server Error: $method $url -> $status\nResponse body: $responseBody"
                )
            }
            in 400..499 -> {
                // 400系列错误，客户端错误
                LogCatUtils.w(
                    "ResponseInterceptor", 
                    "Client Error: $method $url -> $status\nResponse body: $responseBody"
                )
            }
            else -> {
                // 其他状态
                LogCatUtils.w(
                    "ResponseInterceptor", 
                    "Unknown status: $method $url -> $status"
                )
            }
        }
        
        return response
    }
}
