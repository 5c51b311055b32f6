package cn.veldelor.lib_base.net

import android.os.Build
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.DeviceInfoUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.UserManager
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer

class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()


        val ctx = ContextUtil.getContext()
            ?: throw IllegalStateException("ContextUtil not initialized")

        // 获取设备信息
        val deviceId = DeviceInfoUtil.getDeviceId(ctx)
        val oaid = DeviceInfoUtil.getOAID()
        // Falls back to the device UID when no user id is stored.
        val userId = UserManager.getUserIdString().takeIf { it.isNotEmpty() } ?: DeviceInfoUtil.getUID()

        val appVersion = DeviceInfoUtil.getAppVersion(ctx)
        val appId = DeviceInfoUtil.getAppId(ctx)
        val deviceModel = Build.MODEL
        val osVer = Build.VERSION.RELEASE


        // Generate nonce for this request
        val appNonce = DeviceInfoUtil.generateNonce()

        // Get current timestamp
        val timestamp = DeviceInfoUtil.getCurrentTimestamp()

        // Extract API path with query parameters for signing
        val url = originalRequest.url
        // The signed path keeps the query still percent-encoded, e.g. "/a/b?x=1%202"; decoding it
        // would change the signature.
        val apiPath = buildString {
            append(url.encodedPath)
            url.encodedQuery?.let {
                append("?")
                append(it)
            }
        }

        // Handle request body if present and canonicalize JSON for signing
        var requestCanonicalBody = ""
        var requestContentBody: RequestBody? = null

        // The body is read fully into memory here, so it is consumed once before signing.
        if (originalRequest.body != null) {
            // Read the original request body as a UTF-8 string
            val buffer = Buffer()
            originalRequest.body?.writeTo(buffer)
            val originalBodyBytes = buffer.readByteArray()
            val originalBodyString = String(originalBodyBytes, Charsets.UTF_8)

            if (originalBodyString.isNotEmpty()) {
                // Canonicalize JSON for consistent signing
                try {
                    // The same canonical string is both signed and sent, so server and client hash
                    // identical bytes.
                    requestCanonicalBody = ApiSignUtil.canonicalJson(originalBodyString)
                } catch (e: Exception) {
                    LogCatUtils.w("RequestInterceptor", "Failed to canonicalize JSON: ${e.message}")
                    // Non-JSON or malformed bodies are signed and resent verbatim rather than
                    // failing the request.
                    requestCanonicalBody = originalBodyString
                    requestContentBody = originalBodyBytes.toRequestBody(
                        originalRequest.body?.contentType()
                    )
                }
            }

            // Create new request body with canonicalized JSON
            if (requestCanonicalBody.isNotEmpty() && requestContentBody == null) {
                // An empty body is left untouched, so the original body and method pass through
                // unchanged.
                requestContentBody = requestCanonicalBody.toRequestBody(
                    originalRequest.body?.contentType()
                )
            }
        }

        // Generate signature using API path and canonicalized request body
        val sign = ApiSignUtil.generateApiSign(
            apiPath,
            requestCanonicalBody,
            deviceId,
            appId,
            appNonce,
            timestamp
        )
        LogCatUtils.i("RequestInterceptor", "url: $apiPath", "Sign: $sign")

        // Build request with headers
        val newRequest = originalRequest.newBuilder().apply {
            // JSON related headers
            addHeader("Content-Type", "application/json")
            // addHeader appends, so a Content-Type already set on the original request yields a
            // duplicate header rather than a replacement.
            addHeader("Accept", "application/json")

            // Authentication headers
            val token = UserManager.getToken()
            if (token.isNotEmpty()) {
                addHeader("Authorization", token)
            }

            // Device and app identification headers
            addHeader("device-id", deviceId)
            if (oaid.isNotEmpty()) {
                addHeader("oaid", oaid)
            }

            // msa-oaid
            val msaOaid = DeviceInfoUtil.getMsaOaid().takeIf { it.isNotEmpty() }
            if (msaOaid != null) {
                addHeader("msa-oaid", msaOaid)
            }

            // User ID header
            if (userId.isNotEmpty() && userId != "0") {
                addHeader("uid", userId)
            }

            // User agent
            addHeader("User-Agent", "Android-App")

            // Security headers
            addHeader("app-nonce", appNonce)
            // The timestamp goes in both app-time and timestamp; it must stay the value that was
            // signed.
            addHeader("app-time", timestamp)
            addHeader("timestamp", timestamp)
            addHeader("app-id", appId)
            addHeader("app-version", appVersion)

            // Device information headers
            addHeader("device-model", deviceModel)
            addHeader("device-os-version", osVer)

            // Signature header
            addHeader("sign", sign)

            // Preserve original HTTP method with the canonical JSON body
            requestContentBody?.let { body ->
                method(originalRequest.method, body)
            }
        }.build()

        LogCatUtils.i("RequestInterceptor", "Final Request: $newRequest")

        // Execute the request
        return chain.proceed(newRequest)
    }
}
