/*
 * OkHttp interceptor that times requests whose path maps to a tracked business name and reports
 * each outcome to TrackerNetworkBridge.listener. resolveApiName decides which requests are
 * tracked, and unmapped requests pass straight through. A success, an HTTP failure, a timeout or
 * another I/O error each produce one Result, and exceptions are rethrown after they are reported.
 */
package cn.veldelor.lib_base.net

import cn.veldelor.lib_base.utils.TrackerNetworkBridge
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 网络打点拦截器
 * - 只有 URL 能映射到关键业务 apiName 的请求才会输出打点。
 */
class NetworkTrackInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val path = request.url.encodedPath
        // Only the encoded path is matched, so the query string and the host never affect the
        // mapping.
        val apiName = resolveApiName(path) ?: return chain.proceed(request)

        val startTime = System.nanoTime()
        return try {
            // Timing stops when proceed returns, which covers the call up to the response headers
            // but not the reading of the body.
            val response = chain.proceed(request)
            val duration = System.nanoTime() - startTime
            val durationMs = TimeUnit.NANOSECONDS.toMillis(duration)

            // A non-2xx response is reported as fail with its status code and message, but it is
            // still returned to the caller unchanged.
            val isHttpSuccess = response.isSuccessful

            // With no listener set, nothing is reported, but the response is still returned.
            TrackerNetworkBridge.listener?.invoke(
                TrackerNetworkBridge.Result(
                    apiName = apiName,
                    durationMs = durationMs,
                    httpCode = response.code,
                    status = if (isHttpSuccess) "success" else "fail",
                    errorCode = if (isHttpSuccess) null else response.code.toString(),
                    errorMsg = if (isHttpSuccess) null else response.message
                )
            )
            response
        } catch (e: SocketTimeoutException) {
            // This handler must come before the IOException one, because SocketTimeoutException is
            // a subclass and would otherwise be reported as a plain failure.
            val durationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime)
            TrackerNetworkBridge.listener?.invoke(
                TrackerNetworkBridge.Result(
                    apiName = apiName,
                    durationMs = durationMs,
                    httpCode = null,
                    status = "timeout",
                    errorCode = "timeout",
                    errorMsg = e.message
                )
            )
            throw e
        } catch (e: IOException) {
            // Other I/O errors report their exception class name as the error code. Exceptions
            // outside IOException propagate without a report.
            val durationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime)
            TrackerNetworkBridge.listener?.invoke(
                TrackerNetworkBridge.Result(
                    apiName = apiName,
                    durationMs = durationMs,
                    httpCode = null,
                    status = "fail",
                    errorCode = e::class.java.simpleName,
                    errorMsg = e.message
                )
            )
            throw e
        }
    }

    /**
     * 将 URL path 映射为关键业务的 apiName，未匹配时返回 null。
     */
    private fun resolveApiName(path: String): String? {
        // Matching is by case-insensitive substring, and the first matching branch wins, so order
        // settles overlaps: /api/task/withdraw maps to withdraw, and /feed/channel maps to
        // play_auth because the channel check comes before feed.
        val lower = path.lowercase()
        
        // In the content rule, && binds tighter than ||, so hot needs content but each other
        // keyword matches on its own.
        return when {
            // 提现
            lower.contains("withdraw") -> "withdraw"
            
            // 兑换
            lower.contains("exchange") || (lower.contains("coin") && lower.contains("cash")) -> "exchange"
            
            // 资产
            lower.contains("asset") -> "asset"
            
            // 登录
            lower.contains("login") || (lower.contains("wechat") && lower.contains("auth")) -> "login"
            
            // 反馈相关
            lower.contains("feedback") -> "feedback"
            
            // 账户注销
            lower.contains("cancel") && lower.contains("account") -> "account_cancel"
            
            // 内容加载相关
            lower.contains("hot") && lower.contains("content") ||
            lower.contains("content-type") || lower.contains("contenttype") ||
            lower.contains("content_type") || lower.contains("search") -> "content_load"
            
            // 播放认证
            lower.contains("qingting") || lower.contains("qtfm") ||
            lower.contains("ondemand") || lower.contains("program") ||
            lower.contains("channel") -> "play_auth"
            
            // Feed 流加载
            lower.contains("feed") -> "feed_load"
            
            // 任务相关
            lower.contains("task") -> "task"
            
            // 签到相关
            lower.contains("signin") || lower.contains("sign-in") ||
            lower.contains("checkin") -> "signin"
            
            // 凭证日志接口不打点
            lower.contains("log-credentials") || lower.contains("log_credentials") -> null
            
            else -> null
        }
    }
}
