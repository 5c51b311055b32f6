/*
 * Retrofit contract that posts an AdRequestStatusReportRequest as the request body and suspends
 * until a BaseResponse carrying a Long returns.
 */
package cn.zalvatec.koudai.main.ui.ad.api

import cn.veldelor.lib_base.net.BaseResponse

import retrofit2.http.Body
import retrofit2.http.POST

interface AdRequestStatusApiService {

    /**
     * 广告请求状态上报
     * POST /api/tracking/adRequestStatus/report
     */
    @POST("/api/tracking/adRequestStatus/report")
    suspend fun reportAdRequestStatus(@Body request: AdRequestStatusReportRequest): BaseResponse<Long>
}
