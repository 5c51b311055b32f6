/*
 * Declares Retrofit suspend endpoints for the collection state of one content item. POST adds it,
 * DELETE removes it and GET reads it, all on the same api/content/collect/{contentId} path, so
 * only the HTTP verb picks the action. A fixed list path returns strings. Each reply is wrapped in
 * BaseResponse.
 */
package cn.zalvatec.koudai.main.ui.player.api

import cn.veldelor.lib_base.net.BaseResponse
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface AlbumApiService {
    // 收藏操作
    /**
     * 添加收藏
     */
    
    @POST("api/content/collect/{contentId}")
    suspend fun addToBookshelf(@Path("contentId") contentId: String): BaseResponse<Unit>


    /**
     * 取消收藏
     */
    @DELETE("api/content/collect/{contentId}")
    suspend fun removeFromBookshelf(@Path("contentId") contentId: String): BaseResponse<Unit>

    /**
     * 查询收藏状态
     */
    @GET("api/content/collect/{contentId}")
    suspend fun checkBookshelfStatus(@Path("contentId") contentId: String): BaseResponse<Boolean>

    /**
     * 收藏列表
     */
    @GET("api/content/collect/list")
    suspend fun getBookshelfList(): BaseResponse<List<String>>
}
