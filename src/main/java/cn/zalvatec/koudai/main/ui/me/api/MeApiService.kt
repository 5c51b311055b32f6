package cn.zalvatec.koudai.main.ui.me.api

import cn.veldelor.lib_base.net.BaseResponse
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.WithdrawStatus
import cn.zalvatec.koudai.main.ui.me.model.AppInitRequest
import cn.zalvatec.koudai.main.ui.me.model.CashFlow
import cn.zalvatec.koudai.main.ui.me.model.CoinFlow
import cn.zalvatec.koudai.main.ui.me.model.ConvertCashResponse
import cn.zalvatec.koudai.main.ui.me.model.FeedbackSubmitRequest
import cn.zalvatec.koudai.main.ui.me.model.LastVersion
import cn.zalvatec.koudai.main.ui.me.model.UserRiskResponse
import cn.zalvatec.koudai.main.ui.me.model.WithdrawResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 *  Desc:我的模块API服务
 *
 */
interface MeApiService {

    // ============ 用户信息 ============

    /**
     * 获取用户信息和风控数据
     */
    @GET("/api/auth/user")
    suspend fun getUserInfo(): BaseResponse<UserRiskResponse>

    /**
     * 推广渠道初始化
     */
    @POST("api/app/init")
    suspend fun init(@Body request: AppInitRequest): BaseResponse<Unit>

    // ============ 资产相关 ============

    /**
     * 获取个人中心信息
     */
    @GET("api/asset")
    suspend fun getAsset(): BaseResponse<AssetInfo>

    /**
     * 获取金币明细
     * @param page 页码，默认1
     * @param limit 每页数量，默认50
     */
    @GET("api/asset/coin")
    suspend fun getCoinFlow(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 50
    ): BaseResponse<CoinFlow>

    /**
     * 获取现金明细
     * @param page 页码，默认1
     * @param limit 每页数量，默认50
     */
    @GET("api/asset/cash")
    suspend fun getCashFlow(
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 50
    ): BaseResponse<CashFlow>

    /**
     * 获取提现状态
     */
    @GET("api/task/withdraw/getStatus")
    suspend fun getWithdrawStatus(): BaseResponse<WithdrawStatus>

    /**
     * 金币转现金
     */
    @GET("api/asset/convert")
    suspend fun convertCoinToCash(): BaseResponse<ConvertCashResponse>

    /**
     * 普通提现
     */
    @POST("api/asset/withdraw")
    suspend fun withdraw(): BaseResponse<WithdrawResponse>

    /**
     * 完成签到提现
     */
    @POST("api/asset/withdraw/checkIn")
    suspend fun withdrawCheckIn(): BaseResponse<WithdrawResponse>

    /**
     * 完成听视频提现
     */
    @POST("api/asset/withdraw/cash")
    suspend fun withdrawListenCash(): BaseResponse<WithdrawResponse>

    /**
     * 明日提现
     */
    @POST("api/asset/tomorrowWithdraw")
    suspend fun withdrawTomorrow(): BaseResponse<WithdrawResponse>

    /**
     * 新手提现
     */
    @POST("api/asset/withdrawForNew")
    suspend fun withdrawForNew(): BaseResponse<WithdrawResponse>

    /**
     * 取消提现
     * @param outBillNo 提现单号
     */
    @GET("api/asset/cancelTransfer")
    suspend fun cancelTransfer(@Query("outBillNo") outBillNo: String): BaseResponse<Unit>

    // ============ 通用业务 ============

    /**
     * 意见反馈
     */
    @POST("/api/app/feedback/submit")
    suspend fun feedbackSubmit(@Body request: FeedbackSubmitRequest): BaseResponse<Unit>

    /**
     * 发起注销请求
     */
    @GET("/api/auth/cancelAccount")
    suspend fun cancelAccount(): BaseResponse<Unit>

    /**
     * 退出登录
     */
    @GET("/api/auth/logOut")
    suspend fun logout(): BaseResponse<Unit>

    /**
     * 检查更新
     * @param currentVersion 当前版本号
     */
    @GET("/api/app/lastVersion")
    suspend fun lastVersion(@Query("currentVersion") currentVersion: String? = null): BaseResponse<LastVersion>

    /**
     *  下载文件
     * @param amount 文件Key
     */
    @Streaming
    @GET("api/upload/file")
    suspend fun downloadFile(@Query("objectKey") amount: String): Response<ResponseBody>
}
