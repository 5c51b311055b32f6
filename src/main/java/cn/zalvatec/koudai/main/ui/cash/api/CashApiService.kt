/*
 * Declares the Retrofit endpoints for the cash and coin task screens, each a suspend function
 * returning the shared BaseResponse wrapper around its typed data. Most tasks come as a getStatus
 * and claim pair: the status call returns the model the UI reads, and the claim call usually
 * returns Unit, so success can only be read from the BaseResponse fields. Only
 * claimListenCashReward takes a query parameter, the tierId, and only claimListenBookExtra and
 * submitReport use POST, the latter sending its request object as the body. Paths have no leading
 * slash, so Retrofit resolves them against the base URL of the instance that creates this service.
 */
package cn.zalvatec.koudai.main.ui.cash.api

import cn.veldelor.lib_base.net.BaseResponse
import cn.zalvatec.koudai.main.ui.cash.model.BubbleCoinTask
import cn.zalvatec.koudai.main.ui.cash.model.ContinuousListeningTaskStatus
import cn.zalvatec.koudai.main.ui.cash.model.CurrentClaimStatus
import cn.zalvatec.koudai.main.ui.cash.model.DrinkTaskStatus
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashClaimResponse
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashClaimStatus
import cn.zalvatec.koudai.main.ui.cash.model.ListenCashConfig
import cn.zalvatec.koudai.main.ui.cash.model.ListenTimeUploadResponse
import cn.zalvatec.koudai.main.ui.cash.model.LuckyBagStatus
import cn.zalvatec.koudai.main.ui.cash.model.NewComerItem
import cn.zalvatec.koudai.main.ui.cash.model.ReminderStatus
import cn.zalvatec.koudai.main.ui.cash.model.RewardConfig
import cn.zalvatec.koudai.main.ui.cash.model.VideoRewardStatus
import cn.zalvatec.koudai.main.ui.cash.model.WithdrawStatus
import cn.zalvatec.koudai.main.ui.player.model.ReportType
import cn.zalvatec.koudai.main.ui.player.model.SubmitReportRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 领现金相关接口
 */
interface CashApiService {

    /** 听书任务状态 */
    @GET("api/task/listenBookTask/getStatus")
    suspend fun getCurrentClaim(): BaseResponse<CurrentClaimStatus>

    /**
     * 听书领金币配置：GET /api/config/listenBookClaimCoin。
     * 响应体 data 为 JSON 数组。
     */
    @GET("api/config/listenBookClaimCoin")
    suspend fun getListenBookClaimCoinConfig(): BaseResponse<List<RewardConfig>>

    /** 听书领现金阶梯配置：GET /api/config/listenBookClaimCash */
    @GET("api/config/listenBookClaimCash")
    suspend fun getListenBookClaimCashConfig(): BaseResponse<List<ListenCashConfig>>

    /** 签到 */
    @GET("api/task/checkIn")
    suspend fun checkIn(): BaseResponse<Unit>

    /** 签到任务状态 */
    @GET("api/task/checkInTask/getStatus")
    suspend fun checkInTask(): BaseResponse<NewComerItem>

    /** 喝水任务状态 */
    @GET("api/task/drinkTask/getStatus")
    suspend fun getDrinkTaskStatus(): BaseResponse<DrinkTaskStatus>

    /**
     * Drink task claim: a parameterless GET whose data is Unit, so the new task state is only
     * visible by calling getDrinkTaskStatus again.
     */
    @GET("api/task/drinkTask/claim")
    suspend fun claimDrinkTask(): BaseResponse<Unit>

    /** 提醒任务状态 */
    @GET("api/task/reminder/getStatus")
    suspend fun getReminderStatus(): BaseResponse<ReminderStatus>

    /** 提醒任务领取 */
    @GET("api/task/reminder/claim")
    suspend fun claimReminder(): BaseResponse<Unit>

    /** 看视频任务状态 */
    @GET("api/task/adTask/getStatus")
    suspend fun getTaskCanClaim(): BaseResponse<VideoRewardStatus>


    /**
     * Bubble coin status: unlike every other getStatus call here, data is a list of BubbleCoinTask
     * rather than a single object.
     */
    @GET("api/task/bubbleCoinsTask/getStatus")
    suspend fun getBubbleCoinsTask(): BaseResponse<List<BubbleCoinTask>>

    /** 提现状态 */
    @GET("api/task/withdraw/getStatus")
    suspend fun getWithdrawStatus(): BaseResponse<WithdrawStatus>

    /** 福袋任务状态 */
    @GET("api/task/luckyBagTask/getStatus")
    suspend fun getLuckyBagStatus(): BaseResponse<LuckyBagStatus>

    /** 领取福袋 */
    @GET("api/task/luckyBagTask/claim")
    suspend fun claimLuckyBag(): BaseResponse<Unit>

    /** 听书奖励领取 */
    @GET("api/task/listenBookTask/claim")
    suspend fun claimListenBookReward(): BaseResponse<Unit>

    /** 听书现金任务领取状态 */
    @GET("api/task/listenBookCashTask/getStatus")
    suspend fun getListenCashClaimStatus(): BaseResponse<ListenCashClaimStatus>

    /** 听书额外奖励领取 */
    @POST("api/task/listenBook/claimExtra")
    suspend fun claimListenBookExtra(): BaseResponse<Unit>

    /** 听书现金任务领取：按 tierId 领取对应档位 */
    @GET("api/task/listenCashTask/claim")
    suspend fun claimListenCashReward(@Query("tierId") tierId: String): BaseResponse<ListenCashClaimResponse>

    /** 连续听书任务状态 */
    @GET("api/task/continuousListeningTask/getStatus")
    suspend fun getContinuousListeningTask(): BaseResponse<ContinuousListeningTaskStatus>

    /** 连续听书领取 */
    @GET("api/task/continuousListeningTask/claim")
    suspend fun claimContinuousListeningReward(): BaseResponse<Unit>

    /** 获取可用的举报类型 GET /api/report/reportType */
    @GET("api/report/reportType")
    suspend fun getReportTypes(): BaseResponse<List<ReportType>>

    /**
     * 提交举报 POST /api/report/submit
     */
    @POST("api/report/submit")
    suspend fun submitReport(@Body request: SubmitReportRequest): BaseResponse<Unit>

    /**
     * 听书时长上报 GET /api/task/listenTimeUpload
     */
    @GET("api/task/listenTimeUpload")
    suspend fun reportPlaybackTime(): BaseResponse<ListenTimeUploadResponse>

}
