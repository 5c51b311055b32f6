/*
 * Declares the Retrofit endpoints for configuration and content data. Every call is a suspend
 * function returning a BaseResponse wrapper, so callers run them from coroutines and unwrap the
 * payload themselves. The paths are relative to the base URL of the Retrofit instance that creates
 * this interface.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.BaseResponse
import cn.zalvatec.koudai.main.ui.config.model.AbTestResponse
import cn.zalvatec.koudai.main.ui.config.model.ConfigStatistics
import cn.zalvatec.koudai.main.ui.config.model.ContentSearchRequest
import cn.zalvatec.koudai.main.ui.config.model.ContentSearchResponse
import cn.zalvatec.koudai.main.ui.config.model.ContentTypeItem
import cn.zalvatec.koudai.main.ui.config.model.QingtingTokenResponse
import cn.zalvatec.koudai.main.ui.config.model.WithdrawConfigItem
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue
import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ConfigApiService {

    /**
     * 搜索内容
     */
    @POST("api/content/search")
    suspend fun searchContent(@Body request: ContentSearchRequest): BaseResponse<ContentSearchResponse>

    /**
     * 获取A/B测试版本
     */
    @GET("api/config/abTestVersion")
    suspend fun getAbTestVersion(): BaseResponse<AbTestResponse>

    /**
     * 获取提现配置（1.0.14B）
     */
    @GET("api/config/withdrawConfigV1.0.14B")
    suspend fun getWithdrawConfig(): BaseResponse<List<WithdrawConfigItem>>

    /**
     * Has the same response shape as getWithdrawConfig but requests the 1.0.14A variant of the
     * withdraw config path.
     */
    @GET("api/config/withdrawConfigV1.0.14A")
    suspend fun getWithdrawConfigV1_0_12(): BaseResponse<List<WithdrawConfigItem>>

    /**
     * ClassifyViewModel consumes this endpoint through ConfigRepository.getContentTypeList and
     * caches the items it returns.
     */
    @GET("api/config/contentType")
    suspend fun getContentTypeList(): BaseResponse<List<ContentTypeItem>>

    /**
     * The payload is a bare list of Long values rather than item objects.
     */
    @GET("api/config/hotContent")
    suspend fun getHotContent(): BaseResponse<List<Long>>

    /**
     * 获取配置统计信息
     */
    @GET("api/config/statistics")
    suspend fun getStatistics(): BaseResponse<ConfigStatistics>

    /**
     * The token payload is typed as QingtingTokenResponse; the caller decides how to use it.
     */
    @GET("api/config/qingting/token")
    suspend fun getQingtingToken(): BaseResponse<QingtingTokenResponse>

    //内容属性

    @GET("api/content/attribute/list")
    suspend fun attributeList(@Query("categoryId") categoryId: Int):BaseResponse<List<QtfmAttributeValue>>


    /**
     * The payload stays a raw JsonElement, so the caller must read its structure itself.
     */
    @GET("api/app/oaid/certificate")
    suspend fun getOaidCert(): BaseResponse<JsonElement>
}
