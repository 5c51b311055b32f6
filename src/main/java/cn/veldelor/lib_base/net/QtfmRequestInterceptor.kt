/*
 * Adds identity and device headers to each outgoing OkHttp request and keeps an access token
 * cached in SharedPreferences, fetching a new one synchronously when the cache is empty or near
 * expiry. intercept reads the token through getAccessToken, which uses isTokenExpired and clears
 * stored auth when needed. If no usable token remains, intercept calls fetchQingtingTokenSync,
 * which signs a GET to the token endpoint, parses the two-level JSON reply and stores the result
 * through setAccessToken. The companion's isFetchingToken flag is shared across instances and
 * threads so only one fetch runs at a time; a caller that finds a fetch in flight waits briefly
 * instead.
 */
package cn.veldelor.lib_base.net

import android.os.Build

import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.DeviceInfoUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.veldelor.lib_base.utils.UserManager

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Holds no per-instance state: token, expiry and coop open id live in SharedPreferences and the
 * fetch flag lives in the companion, so several instances share one cache.
 */
class QtfmRequestInterceptor : Interceptor {
    companion object {
        // Header 键名
        private const val HEADER_ACCESS_TOKEN = "QT-Access-Token"
        private const val HEADER_USER_ID = "QT-User-Id"
        private const val HEADER_COOP_OPEN_ID = "QT-Coop-Open-Id"
        private const val HEADER_DEVICE_OS = "QT-Device-OS"
        private const val HEADER_DEVICE_OS_VERSION = "QT-Device-OS-Version"
        private const val HEADER_APP_VERSION = "QT-App-Version"
        private const val HEADER_DEVICE_MODEL = "QT-Device-Model"
        private const val HEADER_DEVICE_ID = "QT-Device-Id"

        // Query 参数键名
        private const val QUERY_USER_ID = "user_id"
        /**
         * The QUERY_ names are never added to the URL; intercept only checks whether the caller
         * already put one there and, if so, skips the matching HEADER_ value. For example, a URL
         * carrying device_id=abc gets no QT-Device-Id header.
         */
        private const val QUERY_ACCESS_TOKEN = "access_token"
        private const val QUERY_COOP_OPEN_ID = "coop_open_id"
        private const val QUERY_DEVICE_OS = "device_os"
        private const val QUERY_DEVICE_OS_VERSION = "device_os_version"
        private const val QUERY_APP_VERSION = "app_version"
        private const val QUERY_DEVICE_MODEL = "device_model"
        private const val QUERY_DEVICE_ID = "device_id"

        // SharedPreferences Key
        private const val KEY_ACCESS_TOKEN = "qtfm_access_token"
        private const val KEY_COOP_OPEN_ID = "qtfm_coop_open_id"
        /**
         * Holds an absolute epoch time in milliseconds, written by setAccessToken as the current
         * time plus expiresIn * 1000.
         */
        private const val KEY_TOKEN_EXPIRE_TIME = "qtfm_token_expire_time" // Token过期时间（时间戳，毫秒）

        // 使用 lazy 初始化 tokenOkHttpClient，确保在使用前已应用 SSL 配置
        private val tokenOkHttpClient: OkHttpClient by lazy {
            // Built on the first token fetch rather than at class load; each 10 s timeout also
            // bounds how long a blocked intercept call can wait on that phase of the token
            // request.
            val builder = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
            // Debug 环境下信任自签名和非公共证书
            SSLTrustHelper.configureSSLTrustIfDebug(builder).build()
        }

        // 防止并发获取 Token
        @JvmStatic
        val isFetchingToken = AtomicBoolean(false)
        private val gson = Gson()

        /**
         * 清除认证信息
         */
        @JvmStatic
        fun clearAuth() {
            // All three keys are removed together, so the token, its expiry and the coop open id
            // are dropped as one; the user id, held by UserManager and DeviceInfoUtil, is
            // untouched.
            SharedPreferencesUtil.remove(KEY_ACCESS_TOKEN)
            SharedPreferencesUtil.remove(KEY_COOP_OPEN_ID)
            SharedPreferencesUtil.remove(KEY_TOKEN_EXPIRE_TIME)
        }

        /**
         * 从 SharedPreferences 获取 AccessToken
         */
        @JvmStatic
        fun getAccessToken(): String {
            val token = SharedPreferencesUtil.getString(KEY_ACCESS_TOKEN, "")
            // Only a non-empty token is checked, so an absent token returns "" without touching
            // storage; an expired one also wipes the coop open id through clearAuth.
            if (token.isNotEmpty() && isTokenExpired()) {
                LogCatUtils.d("QtfmRequestInterceptor", "Token 已过期，清除缓存")
                clearAuth()
                return ""
            }
            return token
        }

        /**
         * 检查 Token 是否已过期
         * @return true 表示已过期，false 表示未过期
         */
        @JvmStatic
        fun isTokenExpired(): Boolean {
            val expireTime = SharedPreferencesUtil.getLong(KEY_TOKEN_EXPIRE_TIME, 0L)
            // A missing or non-positive expiry counts as expired, so a token saved without
            // expiresIn is discarded by the next getAccessToken call.
            if (expireTime <= 0) {
                // 如果没有存储过期时间，默认认为已过期
                return true
            }
            // 提前 5 分钟刷新 Token，避免边界情况
            val bufferTime = 5 * 60 * 1000L // 5分钟缓冲时间（毫秒）
            // Example: with expiresIn 7200 saved at time T, expireTime is T+7,200,000 ms and this
            // reports expired from T+6,900,000 ms, five minutes early.
            return System.currentTimeMillis() >= (expireTime - bufferTime)
        }

    }

    /**
     * 同步获取蜻蜓 Token（使用 OkHttp 直接调用）
     */
    private fun fetchQingtingTokenSync(): String? {
        // compareAndSet lets only one fetch run at a time; a second caller returns null at once
        // rather than waiting, and the finally block clears the flag on every exit path, including
        // exceptions.
        if (!isFetchingToken.compareAndSet(false, true)) {
            // 如果已经有请求正在获取 Token，跳过
            LogCatUtils.d("QtfmRequestInterceptor", "正在获取 Token，跳过重复请求")
            return null
        }
        try {
            // 获取 token 的接口地址
            val tokenUrl = NetworkConfig.BASE_URL + "api/config/qingting/token"
            LogCatUtils.d("QtfmRequestInterceptor", "开始获取 Token: $tokenUrl")
            
            // 获取设备信息
            var deviceId = ""
            // Each device field is read in its own try, so one failure leaves only that field
            // empty and its header is then omitted below.
            try {
                val context = ContextUtil.requireContext()
                deviceId = DeviceInfoUtil.getDeviceId(context)
            } catch (e: Exception) {
                // 如果 ContextUtil 未初始化或获取失败，使用空字符串
            }
            
            var oaid = ""
            try {
                oaid = DeviceInfoUtil.getOAID()
            } catch (e: Exception) {
                // 如果 OAID 未获取到，使用空字符串
            }
            
            var uid = ""
            try {
                uid = DeviceInfoUtil.getUID()
            } catch (e: Exception) {
                // 如果 UID 未获取到，使用空字符串
            }
            
            // 获取应用版本号
            var appVersion = "1.0.0"
            // Falls back to "1.0.0" both when the package lookup throws and when versionName is
            // null.
            try {
                val context = ContextUtil.requireContext()
                val pm = context.packageManager
                val packageInfo = pm.getPackageInfo(context.packageName, 0)
                appVersion = packageInfo.versionName ?: "1.0.0"
            } catch (e: Exception) {
                appVersion = "1.0.0"
            }
            
            // 构建请求数据
            val appId = ContextUtil.requireContext().packageName
            val userId = ""
            val appNonce = DeviceInfoUtil.generateNonce()
            val appTime = DeviceInfoUtil.getCurrentTimestamp()
            
            // 生成签名
            val secret = UserManager.getToken()
            val signPath = "/api/config/qingting/token"
            // The signature covers the path without host, an empty body since this is a GET, the
            // device id, the app id, the nonce and the timestamp; the same appNonce and appTime
            // values are sent as headers below.
            val sign = ApiSignUtil.generateApiSign(
                url = signPath,
                body = "",
                deviceId = deviceId,
                appId = appId,
                nonce = appNonce,
                timestamp = appTime
            )
            
            // 构建请求
            val requestBuilder = Request.Builder()
                .url(tokenUrl)
                .get()
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
            
            // 添加认证和设备信息 Headers
            if (secret.isNotEmpty()) {
                // UserManager.getToken() is sent as-is with no scheme prefix, and the header is
                // left out when it is empty.
                requestBuilder.addHeader("Authorization", secret)
            }
            if (deviceId.isNotEmpty()) {
                requestBuilder.addHeader("device-id", deviceId)
            }
            if (oaid.isNotEmpty()) {
                requestBuilder.addHeader("oaid", oaid)
            }
            if (uid.isNotEmpty()) {
                requestBuilder.addHeader("uid", uid)
            }
            
            // 添加其他Http Headers
            requestBuilder.addHeader("User-Agent", "Android-App")
            requestBuilder.addHeader("app-nonce", appNonce)
            requestBuilder.addHeader("app-time", appTime)
            // The same appTime value is sent under both app-time and timestamp.
            requestBuilder.addHeader("timestamp", appTime)
            requestBuilder.addHeader("app-id", appId)
            requestBuilder.addHeader("app-version", appVersion)
            requestBuilder.addHeader("sign", sign)
            
            val request = requestBuilder.build()
            
            // 执行请求
            val response = tokenOkHttpClient.newCall(request).execute()
            
            // Any non-2xx status returns null; the finally block still resets the fetch flag.
            if (!response.isSuccessful) {
                LogCatUtils.w("QtfmRequestInterceptor", "获取蜻蜓 Token HTTP 错误: ${response.code}")
                return null
            }
            
            val responseBody = response.body?.string()
            if (responseBody == null) {
                LogCatUtils.w("QtfmRequestInterceptor", "响应体为空")
                return null
            }
            
            // 解析响应（响应结构是 BaseTokenResponse，data 为 QingtingTokenResponse）
            try {
                // The reply is checked in two layers: the outer code must be 0 or 200 with data
                // present, then the inner errcode must be 0 with data, then the token must be
                // non-empty; any other case logs and returns null. Parse errors are caught here so
                // they log apart from network errors caught by the outer handler.
                val baseTokenResponse = gson.fromJson(responseBody, BaseTokenResponse::class.java)
                if (baseTokenResponse.isSuccess() && baseTokenResponse.data != null) {
                    val tokenResponse = baseTokenResponse.data
                    val errcode = tokenResponse.errcode
                    val errmsg = tokenResponse.errmsg
                    if (errcode == 0 && tokenResponse.data != null) {
                        val accessToken = tokenResponse.data.accessToken
                        val expiresIn = tokenResponse.data.expiresIn // 过期时间（秒）
                        // The token is saved before the flag is released in finally, so requests
                        // that waited on the flag can read it through getAccessToken.
                        if (accessToken.isNotEmpty()) {
                            // 保存 Token 和过期时间
                            setAccessToken(accessToken, expiresIn)
                            LogCatUtils.d("QtfmRequestInterceptor", "成功获取并保存蜻蜓 Token，过期时间: ${expiresIn}秒")
                            return accessToken
                        } else {
                            LogCatUtils.w("QtfmRequestInterceptor", "获取到的 Token 为空")
                            return null
                        }
                    } else {
                        LogCatUtils.w("QtfmRequestInterceptor", "获取蜻蜓 Token 失败: errcode=$errcode, errmsg=$errmsg")
                        return null
                    }
                } else {
                    LogCatUtils.w("QtfmRequestInterceptor", "获取蜻蜓 Token 失败: code=${baseTokenResponse.code}, message=${baseTokenResponse.message}")
                    return null
                }
            } catch (e: Exception) {
                LogCatUtils.e("QtfmRequestInterceptor", "解析 Token 响应失败: ${e.message}", e)
                return null
            }
        } catch (e: Exception) {
            LogCatUtils.e("QtfmRequestInterceptor", "获取蜻蜓 Token 异常: ${e.message}", e)
            return null
        } finally {
            isFetchingToken.set(false)
        }
    }

    /**
     * Runs on the calling thread and may block it: first a 100 ms sleep while another fetch runs,
     * then possibly a full synchronous token request. The request URL is never changed; only
     * headers are added.
     */
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        LogCatUtils.i("QtfmRequestInterceptor", "拦截请求: ${chain.request().method} ${chain.request().url}")
        val original = chain.request()
        val originalUrl = original.url
        
        // 检查原始 URL 中是否已有参数
        val existingQueryNames = originalUrl.queryParameterNames

        val requestBuilder = original.newBuilder()

        // 1. 从 SP 获取并设置不变值
        // 获取 deviceId 设备ID
        val deviceId = try {
        // If the context is unavailable, deviceId stays empty and no device id header is added.
        val context = ContextUtil.requireContext()
        DeviceInfoUtil.getDeviceId(context)
        } catch (e: Exception) {
            // 如果 ContextUtil 未初始化或获取失败，使用空字符串
            ""
        }

        var accessToken = getAccessToken()
        
        // Because getAccessToken already returns "" for an expired token, accessToken is usually
        // empty when this branch is entered; the nested steps then wait, fetch, or go on without a
        // token.
        if (accessToken.isEmpty() || isTokenExpired()) {
            // 检查 Token 是否已过期，如果过期则清除并重新获取
            if (accessToken.isNotEmpty() && isTokenExpired()) {
                LogCatUtils.d("QtfmRequestInterceptor", "Token 已过期，清除并重新获取")
                clearAuth()
                accessToken = ""
            }

            // 如果 Token 正在获取中，短暂等待（100ms）以获取预加载完成的 Token
            if (isFetchingToken.get()) {
                LogCatUtils.d("QtfmRequestInterceptor", "Token 正在获取中，等待预加载完成")
                try {
                    // There is a single 100 ms wait with no loop; if the other fetch is still
                    // running afterward, the request proceeds with an empty token through the
                    // else-if branch below.
                    Thread.sleep(100)
                    accessToken = getAccessToken() // 重新获取，可能预加载已完成
                    if (accessToken.isNotEmpty()) {
                        LogCatUtils.d("QtfmRequestInterceptor", "预加载完成，使用缓存的 AccessToken")
                    }
                } catch (e: InterruptedException) {
                    // Restores the interrupt status so code above this call can still see the
                    // interrupt.
                    Thread.currentThread().interrupt()
                }
            }

            // 如果 Token 为空或已过期，且没有正在获取，同步获取 Token（阻塞等待）
            if ((accessToken.isEmpty() || isTokenExpired()) && !isFetchingToken.get()) {
                // If another thread takes the flag between this check and compareAndSet,
                // fetchQingtingTokenSync returns null and the access token header is sent empty.
                LogCatUtils.d("QtfmRequestInterceptor", "AccessToken 为空，尝试从 getQingtingToken 获取")

                // A null result from the fetch becomes "", so every later check only has to test
                // for emptiness.
                accessToken = fetchQingtingTokenSync() ?: ""

                if (accessToken.isNotEmpty()) {
                    LogCatUtils.d("QtfmRequestInterceptor", "成功获取 AccessToken")
                } else {
                    LogCatUtils.w("QtfmRequestInterceptor", "获取 AccessToken 失败，将使用空字符串")
                }
            } else if (accessToken.isEmpty()) {
                // Token 正在由其他请求获取，本次请求不再获取
                LogCatUtils.d("QtfmRequestInterceptor", "Token 正在获取中，跳过本次请求的 Token 获取")
            }
        } else if (isTokenExpired()) {
            // Token 即将过期，仅记录日志
            LogCatUtils.d("QtfmRequestInterceptor", "Token 即将过期，将在后台刷新")
        } else {
            LogCatUtils.d("QtfmRequestInterceptor", "使用缓存的 AccessToken")
        }
        // These values are read fresh on every request; nothing here is cached between calls.
        val userId = UserManager.getUserId()
        val coopOpenId = SharedPreferencesUtil.getString(KEY_COOP_OPEN_ID, "")
        val deviceOs = "Android"
        val deviceOsVersion = Build.VERSION.RELEASE
        val deviceModel = Build.MODEL
        // 获取应用版本号
        val appVersion = try {
            val context = ContextUtil.requireContext()
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            packageInfo.versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }

        // 2. 创建 HttpUrl.Builder（结果未使用，URL 保持不变）
        val httpUrlBuilder = originalUrl.newBuilder()

        // 3. 如果原始 URL 中没有对应的查询参数，则添加到 Header
        // device_id
        if (existingQueryNames.isEmpty() || originalUrl.queryParameter(QUERY_DEVICE_ID) == null) {
            if (deviceId.isNotEmpty()) {
                requestBuilder.addHeader(HEADER_DEVICE_ID, deviceId)
            }
        }
        // access_token
        if (existingQueryNames.isEmpty() || originalUrl.queryParameter(QUERY_ACCESS_TOKEN) == null) {
            // The access token header is sent even when empty, unlike the device id and coop open
            // id headers, which are skipped when empty.
            if (accessToken.isNotEmpty()) {
                requestBuilder.addHeader(HEADER_ACCESS_TOKEN, accessToken)
            } else {
                // 即使为空也添加空值，确保 Header 存在
                requestBuilder.addHeader(HEADER_ACCESS_TOKEN, "")
            }
        }
        // user_id
        requestBuilder.addHeader(HEADER_USER_ID, userId.toString())
        // coop_open_id
        if (existingQueryNames.isEmpty() || originalUrl.queryParameter(QUERY_COOP_OPEN_ID) == null) {
            if (coopOpenId.isNotEmpty()) {
                requestBuilder.addHeader(HEADER_COOP_OPEN_ID, coopOpenId)
            }
        }
        // device_os
        if (existingQueryNames.isEmpty() || originalUrl.queryParameter(QUERY_DEVICE_OS) == null) {
            // This and the following device headers are added whenever the URL lacks the matching
            // query parameter, with no check for empty values.
            requestBuilder.addHeader(HEADER_DEVICE_OS, deviceOs)
        }
        // device_os_version
        if (existingQueryNames.isEmpty() || originalUrl.queryParameter(QUERY_DEVICE_OS_VERSION) == null) {
            requestBuilder.addHeader(HEADER_DEVICE_OS_VERSION, deviceOsVersion)
        }
        // app_version
        if (existingQueryNames.isEmpty() || originalUrl.queryParameter(QUERY_APP_VERSION) == null) {
            requestBuilder.addHeader(HEADER_APP_VERSION, appVersion)
        }
        // device_model
        if (existingQueryNames.isEmpty() || originalUrl.queryParameter(QUERY_DEVICE_MODEL) == null) {
            requestBuilder.addHeader(HEADER_DEVICE_MODEL, deviceModel)
        }

        // 4. 构建最终请求（Header 中的信息保持在 Header 中）
        val request = requestBuilder
            .url(originalUrl)
            .build()

        // The request proceeds exactly once; the response is returned unchanged and no retry is
        // made on any status.
        return chain.proceed(request)
    }

    /**
     * 设置 AccessToken
     * @param token AccessToken
     * @param expiresIn 过期时间（秒），如果为 null 或不大于 0，则移除已保存的过期时间
     */
    fun setAccessToken(token: String, expiresIn: Int? = null) {
        // The token is written first; the expiry is then either written or removed, so an expiry
        // left by an earlier token never applies to this one.
        SharedPreferencesUtil.putString(KEY_ACCESS_TOKEN, token)
        
        // 计算并保存过期时间（当前时间 + expiresIn秒）
        if (expiresIn != null && expiresIn > 0) {
            val currentTime = System.currentTimeMillis()
            // Example: expiresIn 3600 gives now + 3,600,000 ms; multiplying by 1000L makes the
            // product a Long, so large second counts do not overflow Int.
            val expireTime = currentTime + (expiresIn * 1000L) // 转换为毫秒
            SharedPreferencesUtil.putLong(KEY_TOKEN_EXPIRE_TIME, expireTime)
            LogCatUtils.d("QtfmRequestInterceptor", "保存 Token，过期时间: ${expiresIn}秒，将在 ${expireTime} 过期")
        } else {
            // 没有提供过期时间，移除过期时间
            SharedPreferencesUtil.remove(KEY_TOKEN_EXPIRE_TIME)
        }
    }

    /**
     * 设置 CoopOpenId
     */
    fun setCoopOpenId(coopOpenId: String) {
        // Stored under KEY_COOP_OPEN_ID, read by intercept on each request and removed by
        // clearAuth.
        SharedPreferencesUtil.putString(KEY_COOP_OPEN_ID, coopOpenId)
    }

    /**
     * 设置 UserId
     */
    fun setUserId(userId: String) {
        // Forwards to DeviceInfoUtil.setUID, the store fetchQingtingTokenSync reads for its uid
        // header; intercept's QT-User-Id header comes from UserManager.getUserId instead.
        DeviceInfoUtil.setUID(userId)
    }

    /**
     * 蜻蜓 Token 响应数据类（内部数据结构）
     */
    data class QingtingTokenResponse(
        @SerializedName("errcode")
        val errcode: Int,
        @SerializedName("errmsg")
        val errmsg: String?,
        @SerializedName("data")
        val data: QingtingTokenData?
    )
    
    /**
     * 蜻蜓 Token 数据
     */
    data class QingtingTokenData(
        @SerializedName("access_token")
        val accessToken: String,
        @SerializedName("refresh_token")
        val refreshToken: String?,
        @SerializedName("user_id")
        val userId: String?,
        @SerializedName("expires_in")
        val expiresIn: Int?  // Token 过期时间（秒）
    )
    
    /**
     * 基础响应结构（用于解析 getQingtingToken 的响应）
     */
    data class BaseTokenResponse(
        @SerializedName("code")
        val code: Int = 0,
        @SerializedName("message")
        val message: String? = null,
        @SerializedName("data")
        val data: QingtingTokenResponse? = null
    ) {
        /**
         * Both 0 and 200 count as success here; fetchQingtingTokenSync also requires data to be
         * non-null before it reads the inner errcode.
         */
        fun isSuccess(): Boolean {
            return code == 200 || code == 0
        }
    }
}
