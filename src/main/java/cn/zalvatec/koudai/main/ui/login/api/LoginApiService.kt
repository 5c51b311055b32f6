/*
 * Retrofit definition of the WeChat login call: it posts the request as the body, returns the
 * wrapped response and must be called from a coroutine.
 */
package cn.zalvatec.koudai.main.ui.login.api

import cn.veldelor.lib_base.net.BaseResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApiService {
    @POST("/api/auth/callback/wx")
    suspend fun wechatLogin(
        @Body request: WeChatLoginRequest
    ): BaseResponse<WeChatLoginResponse>
}
