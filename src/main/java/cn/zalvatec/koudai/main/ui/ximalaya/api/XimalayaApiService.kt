package cn.zalvatec.koudai.main.ui.ximalaya.api

import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaAlbum
import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaAlbumBrowseData
import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaAlbumListData
import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaCategory
import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaPlayInfo
import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaSearchResponse
import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaTag
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 喜马拉雅 API 服务接口
 */
interface XimalayaApiService {

    /**
     * 批量获取专辑信息
     * URL: GET /albums/get_batch
     *
     * @param ids 专辑ID（多个用,分割）
     * @param withMetadata 是否返回专辑的metadata信息（可选，默认false）
     * @return 专辑列表
     */
    @GET("albums/get_batch")
    suspend fun getAlbumsBatch(
        @Query("ids") ids: String,
        @Query("with_metadata") withMetadata: Boolean = false
    ): List<XimalayaAlbum>


    /**
     * 获取分类列表
     * URL: GET /categories/list
     *
     * @return 分类列表
     */
    @GET("categories/list")
    suspend fun getCategoryList(): List<XimalayaCategory>


    /**
     * 获取标签列表
     * URL: GET /v2/tags/list
     *
     * @param categoryId 分类ID（必选）
     * @param type 标签类型（可选，默认0）
     * @return 标签列表
     */
    @GET("v2/tags/list")
    suspend fun getTagList(
        @Query("category_id") categoryId: Int,
        @Query("type") type: Int = 0
    ): List<XimalayaTag>


    /**
     * 获取按分类专辑列表
     * URL: GET /v2/albums/list
     *
     * @param categoryId 分类ID
     * @param tagName 标签名（可选）
     * @param calcDimension 根据什么排行
     * @param page 请求的页码（可选，默认1）
     * @param count 每页返回的条数（可选，默认20）
     * @param containsPaid 是否包含收费专辑（可选，默认false）
     * @return 专辑列表分页结果
     */
    @GET("v2/albums/list")
    suspend fun getAlbumList(
        @Query("category_id") categoryId: Int,
        @Query("tag_name") tagName: String? = null,
        @Query("calc_dimension") calcDimension: Int,
        @Query("page") page: Int = 1,
        @Query("count") count: Int = 20,
        @Query("contains_paid") containsPaid: Boolean = false
    ): XimalayaAlbumListData


    /**
     * 浏览专辑下声音信息
     * URL: GET /albums/browse
     *
     * @param albumId 专辑id
     * @param sort 排序方向 默认asc（可选）
     * @param page 请求的页码（可选，默认1）
     * @param count 返回的声音数量（可选，默认20）
     * @param accessToken 访问授权码（可选）
     * @param thirdUid 第三方用户ID（可选）
     * @return 专辑浏览数据
     */
    @GET("albums/browse")
    suspend fun browseAlbum(
        @Query("album_id") albumId: Int,
        @Query("sort") sort: String = "asc",
        @Query("page") page: Int = 1,
        @Query("count") count: Int = 20,
        @Query("access_token") accessToken: String? = null,
        @Query("third_uid") thirdUid: String? = null
    ): XimalayaAlbumBrowseData


    /**
     * 搜索专辑
     * URL: GET /v2/search/albums
     *
     * @param id 专辑ID（可选）
     * @param title 专辑名称（可选）
     * @param uid 用户ID（可选）
     * @param nickname 用户昵称（可选）
     * @param tags 标签（可选）
     * @param isPaid 收费状态（可选）
     * @param priceType 价格类型（可选）
     * @param categoryId 分类ID（可选）
     * @param categoryName 分类名称（可选）
     * @param sortBy 排序字段（可选）
     * @param desc 排序方式（可选，true-按降序 false-按升序）
     * @param page 请求的页码（可选，默认1）
     * @param count 每页返回条数（可选，默认20）
     * @return 搜索结果
     */
    @GET("v2/search/albums")
    suspend fun searchAlbums(
        @Query("id") id: Long? = null,
        @Query("title") title: String? = null,
        @Query("uid") uid: Long? = null,
        @Query("nickname") nickname: String? = null,
        @Query("tags") tags: String? = null,
        @Query("is_paid") isPaid: Int? = null,
        @Query("price_type") priceType: Int? = null,
        @Query("category_id") categoryId: Long? = null,
        @Query("category_name") categoryName: String? = null,
        @Query("sort_by") sortBy: String? = null,
        @Query("desc") desc: Boolean? = null,
        @Query("page") page: Int = 1,
        @Query("count") count: Int = 20
    ): XimalayaSearchResponse


    /**
     * 获取猜你喜欢专辑推荐
     * URL: GET /v2/albums/guess_like
     *
     * @param deviceType 设备类型（必选）
     * @param deviceId 设备唯一标识（可选）
     * @param likeCount 猜你喜欢数量（可选，默认3）
     * @param categoryId 分类信息（可选）
     * @param showType 返回专辑数据类型（可选，默认2）
     * @return 猜你喜欢专辑列表
     */
    @GET("v2/albums/guess_like")
    suspend fun getGuessLikeAlbums(
        @Query("device_type") deviceType: Int,
        @Query("device_id") deviceId: String? = null,
        @Query("like_count") likeCount: Int = 3,
        @Query("category_id") categoryId: String? = null,
        @Query("show_type") showType: String = "2"
    ): List<XimalayaAlbum>


    /**
     * 获取播放详情（批量）
     * URL: GET /openapi_play_url/tracks/batch_get_play_info
     *
     * @param ids 声音ID列表，多个用逗号分隔
     * @return 播放信息列表
     */
    @GET("openapi_play_url/tracks/batch_get_play_info")
    suspend fun batchGetPlayInfo(
        @Query("ids") ids: String
    ): List<XimalayaPlayInfo>
}
