/*
 * Turns suspend calls that return a BaseResponse into plain data, a Result, or a Flow of states,
 * and maps each failure to a NetworkException. Every public entry point goes through execute.
 * execute runs the request on the IO dispatcher, unwraps it with handleResponse, and reports each
 * kind of failure to apiErrorCallback before rethrowing. A 401 code also fires
 * loginExpiredCallback, but only once, guarded by a shared atomic flag. That flag stays set until
 * resetLoginExpiredFlag is called, so it must be reset after the user logs in again or later
 * expiries go unhandled.
 */
package cn.veldelor.lib_base.net

import cn.veldelor.lib_base.utils.LogCatUtils
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * 网络请求工具类
 * 使用协程处理网络请求，统一处理异常
 */
object NetworkRequest {
    
    /**
     * API 错误回调
     */
    var apiErrorCallback: ApiErrorCallback? = null
    
    /**
     * 登录过期回调
     */
    var loginExpiredCallback: LoginExpiredCallback? = null

    /**
     * 防止重复处理登录过期
     * 整个应用只需要处理一次，避免多个并发请求同时触发
     * 
     * - AtomicBoolean: 处理多线程并发请求
     */
    private val isHandlingLoginExpired = AtomicBoolean(false)

    /**
     * 处理登录状态过期
     * 确保整个应用只触发一次登录过期处理
     * 
     * @param source 触发来源（用于日志追踪）
     */
    private fun handleLoginExpired(source: String) {
        // 使用 CAS 操作确保只有一个请求能进入处理流程
        if (isHandlingLoginExpired.compareAndSet(false, true)) {
            // Only the thread whose compareAndSet flipped false to true gets here. With two
            // concurrent 401 responses, the second sees true and falls to the else branch. After a
            // normal return the flag stays true.
            try {
                LogCatUtils.w(
                    "NetworkRequest",
                    "检测到登录状态过期 (code=401)，来源: " + source + "，清空登录状态"
                )
                // 只触发回调
                loginExpiredCallback?.onLoginExpired()
            } catch (e: Exception) {
                // If the callback throws, the flag is cleared so the next 401 can try again.
                LogCatUtils.e("NetworkRequest", "处理登录过期时发生错误", e)
                // 发生异常时重置标记，允许重试
                isHandlingLoginExpired.set(false)
            }
        } else {
            LogCatUtils.d(
                "NetworkRequest",
                "登录过期处理已在进行中，跳过重复触发 (来源: " + source + ")"
            )
        }
    }

    /**
     * 处理响应，统一处理业务错误
     * @param response API 响应
     * @return 业务数据
     * @throws NetworkException 业务异常
     */
    internal fun <T> handleResponse(response: BaseResponse<T>): T {
        // 检查登录状态是否过期
        if (response.code == 401) {
            // The callback fires before the throw, so the expiry is handled even if the caller
            // swallows the exception.
            handleLoginExpired("handleResponse")
            throw NetworkException.TokenExpiredError("登录状态已过期，请重新登录")
        }

        if (!response.isSuccess) {
            // 业务错误
            throw NetworkException.BusinessError(response.code, response.getErrorMessage())
        }
        // T is erased, so this cast does no runtime check, and a null data value passes through to
        // the caller.
        @Suppress("UNCHECKED_CAST")
        return response.data as T
    }

    /**
     * 执行网络请求，统一处理异常
     * @param apiName API名称（用于错误跟踪）
     * @param request 网络请求
     * @return 业务数据
     * @throws NetworkException 业务异常
     */
    suspend fun <T> execute(
        apiName: String = "",
        request: suspend () -> BaseResponse<T>
    ): T = withContext(Dispatchers.IO) {
        try {
            val response = request()
            // Errors thrown by handleResponse are inside this try. A 401 or a business failure
            // therefore reaches the NetworkException branch and is reported as BUSINESS.
            handleResponse(response)
        } catch (e: NetworkException) {
            // 已经是自定义异常，直接抛出
            apiErrorCallback?.onApiError(ApiErrorType.BUSINESS, apiName)
            throw e
        } catch (e: HttpException) {
            apiErrorCallback?.onApiError(ApiErrorType.SERVER, apiName)
            // For example, an HTTP 503 becomes ServerError(503, "服务器错误: 503").
            throw NetworkException.ServerError(e.code(), "服务器错误: ${e.code()}")
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException and UnknownHostException are subclasses of IOException, so
            // both must be caught before the IOException branch, or they would be reported as
            // generic network failures.
            apiErrorCallback?.onApiError(ApiErrorType.TIMEOUT, apiName)
            throw NetworkException.TimeoutError()
        } catch (e: UnknownHostException) {
            apiErrorCallback?.onApiError(ApiErrorType.NETWORK, apiName)
            throw NetworkException.NetworkError("无法连接到服务器")
        } catch (e: IOException) {
            apiErrorCallback?.onApiError(ApiErrorType.NETWORK, apiName)
            throw NetworkException.NetworkError("网络连接失败: ${e.message}")
        } catch (e: CancellationException) {
            // Rethrown untouched so that coroutine cancellation is not reported or wrapped as an
            // unknown error.
            throw e
        } catch (e: Exception) {
            apiErrorCallback?.onApiError(ApiErrorType.UNKNOWN, apiName)
            throw NetworkException.UnknownError("未知错误: ${e.message}")
        }
    }

    /**
     * 执行网络请求并返回 Flow
     */
    fun <T> executeAsFlow(
        apiName: String = "",
        request: suspend () -> BaseResponse<T>
    ): Flow<Result<T>> = flow {
        try {
            // execute already switches to IO and normalizes failures, so the catches here mainly
            // turn exceptions into emitted failure values instead of ending the flow with an
            // error.
            val data = execute(apiName, request)
            emit(Result.success(data))
        } catch (e: NetworkException) {
            emit(Result.failure(e))
        } catch (e: Exception) {
            emit(Result.failure(NetworkException.UnknownError("未知错误: ${e.message}")))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * 执行网络请求并返回 Flow（带加载状态）
     */
    fun <T> executeAsFlowWithState(
        apiName: String = "",
        request: suspend () -> BaseResponse<T>
    ): Flow<RequestState<T>> = flow {
        // Loading is emitted first, so a collector sees Loading followed by either Success or
        // Error.
        emit(RequestState.Loading)
        try {
            val data = execute(apiName, request)
            emit(RequestState.Success(data))
        } catch (e: NetworkException) {
            emit(RequestState.Error(e))
        } catch (e: Exception) {
            emit(RequestState.Error(NetworkException.UnknownError("未知错误: ${e.message}")))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * 执行网络请求并返回 Result
     */
    suspend fun <T> executeCatching(
        apiName: String = "",
        request: suspend () -> BaseResponse<T>
    ): Result<T> {
        return try {
            Result.success(execute(apiName, request))
        } catch (e: NetworkException) {
            Result.failure(e)
        } catch (e: Exception) {
            Result.failure(NetworkException.UnknownError("未知错误: ${e.message}"))
        }
    }

    /**
     * 执行网络请求，不抛异常，返回默认值
     */
    suspend fun <T> executeOrDefault(
        apiName: String = "",
        request: suspend () -> BaseResponse<T>,
        defaultValue: T
    ): T {
        return try {
            // The elvis also replaces a null payload from a successful response with the default.
            // Exceptions other than NetworkException still propagate.
            execute(apiName, request) ?: defaultValue
        } catch (e: NetworkException) {
            defaultValue
        }
    }

    /**
     * 重置登录过期处理标记
     * 允许下次登录过期时再次处理
     */
    fun resetLoginExpiredFlag() {
        // Call this after a successful re-login; otherwise the flag stays set and later 401s only
        // log.
        isHandlingLoginExpired.set(false)
        LogCatUtils.d("NetworkRequest", "已重置登录过期处理标记")
    }

}
