/*
 * Retrofit suspend GET that fetches the log credentials as a BaseResponse-wrapped
 * SlsCredentialDto.
 */
package cn.zalvatec.koudai.main.utils.track.api

import cn.veldelor.lib_base.net.BaseResponse
import retrofit2.http.GET

interface LogCredentialApiService {

    @GET("api/log-credentials")
    suspend fun getLogCredential(
    ): BaseResponse<SlsCredentialDto>

}
