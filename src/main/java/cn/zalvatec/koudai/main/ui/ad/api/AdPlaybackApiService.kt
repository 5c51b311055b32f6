package cn.zalvatec.koudai.main.ui.ad.api

import cn.veldelor.lib_base.net.BaseResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * 插播广告相关配置接口。
 */
interface AdPlaybackApiService {

    /**
     * 是否可展示插播广告。
     * true = 开启，false = 关闭。
     */
    @GET("/api/config/adPlayback/canShow")
    suspend fun canShowAdPlayback(): BaseResponse<Boolean>

    /** 上报插播广告相关事件（状态上报）。 */
    @POST("/api/app/adPlayback/report")
    suspend fun reportAdPlayback(@Body request: AdPlaybackReportRequest): BaseResponse<Unit>
}
