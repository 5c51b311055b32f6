/*
 * Declares the Retrofit calls for the media/v7 endpoints as suspend functions, each a GET whose
 * relative path is resolved against the Retrofit instance's base URL. Most responses come wrapped
 * in QtfmBaseResponse, but ranking, attributes and the four searches return their own response
 * types, so callers unwrap them differently. Nullable query arguments left at null are omitted
 * from the request by Retrofit.
 */
package cn.zalvatec.koudai.main.ui.qtfm.api

import cn.veldelor.lib_base.net.QtfmBaseResponse
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeResponse
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmCategory
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgram
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmProgramStreamResponse
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmSearchChannelLive
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmSearchChannelOnDemand
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmSearchPodcaster
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmSearchProgram
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmSearchResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * QTFM API 接口定义 (Qingting V7)
 */
interface QtfmApiService {

    /**
     * Takes no arguments and returns the full category list in one request.
     */
    @GET("media/v7/categories")
    suspend fun getCategories(): QtfmBaseResponse<List<QtfmCategory>>

    /**
     * Returns QingtingRankingResponse from the qingting package rather than a QtfmBaseResponse.
     * For example, getRanking("x") requests media/v7/ranking?type=x&page=1&pagesize=30, with
     * category_id left out.
     */
    @GET("media/v7/ranking")
    suspend fun getRanking(
        @Query("type") type: String,
        @Query("category_id") categoryId: String? = null,
        @Query("page") page: Int = 1,
        @Query("pagesize") pagesize: Int = 30
    ): cn.zalvatec.koudai.main.ui.qingting.model.QingtingRankingResponse

    @GET("media/v7/search/hotwords")
    suspend fun getSearchHotwords(): QtfmBaseResponse<List<String>>

    /**
     * Every filter defaults to null, so a call with no arguments sends only page=1 and
     * pagesize=30. Each filter that is supplied narrows the listing.
     */
    @GET("media/v7/channelondemands")
    suspend fun getChannelOnDemands(
        @Query("page") page: Int = 1,
        @Query("pagesize") pagesize: Int = 30,
        @Query("category_id") categoryId: String? = null,
        @Query("podcaster_id") podcasterId: String? = null,
        @Query("attr_ids") attrIds: String? = null,
        @Query("vip_type") vipType: String? = null,
        @Query("order") order: String? = null
    ): QtfmBaseResponse<List<QtfmChannelOnDemand>>

    /**
     * The channel id is substituted into the path, not sent as a query parameter.
     */
    @GET("media/v7/channelondemands/{channel_id}")
    suspend fun getChannelOnDemandDetail(
        @Path("channel_id") channelId: Long
    ): QtfmBaseResponse<QtfmChannelOnDemand>

    @GET("media/v7/channelondemands/{channel_id}/recommends")
    suspend fun getChannelOnDemandRecommends(
        @Path("channel_id") channelId: Long,
        @Query("page") page: Int = 1
    ): QtfmBaseResponse<List<QtfmChannelOnDemand>>

    /**
     * All ids travel in a single channel_ids string. The result is a map with string keys, not a
     * list.
     */
    @GET("media/v7/batch_channelondemands")
    suspend fun getBatchChannelOnDemands(
        @Query("channel_ids") channelIds: String
    ): QtfmBaseResponse<Map<String, QtfmChannelOnDemand>>

    /**
     * Pages through a channel's programs. programId and order are sent only when non-null.
     */
    @GET("media/v7/channelondemands/{channel_id}/programs")
    suspend fun getChannelOnDemandPrograms(
        @Path("channel_id") channelId: Long,
        @Query("page") page: Int = 1,
        @Query("pagesize") pagesize: Int = 30,
        @Query("program_id") programId: Long? = null,
        @Query("order") order: String? = null
    ): QtfmBaseResponse<List<QtfmProgram>>

    /**
     * Both ids go into the path. format and type are optional.
     */
    @GET("media/v7/audiostream/channelondemands/{channel_id}/programs/{program_id}")
    suspend fun getProgramAudioStream(
        @Path("channel_id") channelId: Long,
        @Path("program_id") programId: Long,
        @Query("format") format: String? = null,
        @Query("type") type: String? = null
    ): QtfmBaseResponse<QtfmProgramStreamResponse>

    /**
     * categoryId is an Int here, while the other methods take it as a String.
     */
    @GET("media/v7/attributes")
    suspend fun getAttributes(
        @Query("category_id") categoryId: Int
    ): QtfmAttributeResponse

    /**
     * Shares media/v7/search with the three methods below. Only the default type differs, and it
     * must match the element type the response is decoded into.
     */
    @GET("media/v7/search")
    suspend fun searchChannelLive(
        @Query("keyword") keyword: String,
        @Query("type") type: String = "channel_live",
        @Query("page") page: Int = 1
    ): QtfmSearchResponse<QtfmSearchChannelLive>

    /**
     * type is nullable here, so passing null drops it from the query while the result is still
     * decoded as QtfmSearchChannelOnDemand.
     */
    @GET("media/v7/search")
    suspend fun searchChannelOnDemand(
        @Query("keyword") keyword: String,
        @Query("type") type: String? = "channel_ondemand",
        @Query("page") page: Int = 1,
        @Query("category_id") categoryId: String? = null
    ): QtfmSearchResponse<QtfmSearchChannelOnDemand>

    /**
     * Uses the podcaster type.
     */
    @GET("media/v7/search")
    suspend fun searchPodcaster(
        @Query("keyword") keyword: String,
        @Query("type") type: String = "podcaster",
        @Query("page") page: Int = 1
    ): QtfmSearchResponse<QtfmSearchPodcaster>

    /**
     * Uses program_ondemand and accepts an optional category filter.
     */
    @GET("media/v7/search")
    suspend fun searchProgram(
        @Query("keyword") keyword: String,
        @Query("type") type: String = "program_ondemand",
        @Query("page") page: Int = 1,
        @Query("category_id") categoryId: String? = null
    ): QtfmSearchResponse<QtfmSearchProgram>
}
