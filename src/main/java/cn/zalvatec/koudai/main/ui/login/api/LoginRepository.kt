/*
 * Calls the WeChat login endpoint and returns the login data or null. A failed status, missing
 * data and any thrown exception all become null, so callers cannot tell them apart.
 */
package cn.zalvatec.koudai.main.ui.login.api

import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.LogCatUtils

class LoginRepository {
    private val apiService = RetrofitClient.create(LoginApiService::class.java)

    suspend fun wechatLogin(
        code: String,
        packageName: String,
        os: Int,
        androidId: String
    ): WeChatLoginResponse? {
        return try {
            val request = WeChatLoginRequest(code, packageName, os, androidId)
            LogCatUtils.d("LoginRepository", "wechatLogin request: $request")
            val response = apiService.wechatLogin(request)
            // Data is checked as well as the status, because a successful response may still carry
            // no data.
            if (response.isSuccess() && response.data != null) {
                response.data
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
