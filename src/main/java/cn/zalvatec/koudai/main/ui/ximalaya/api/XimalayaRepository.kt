/*
 * Wraps the Ximalaya HTTP API and the config repository behind suspend functions that switch to
 * Dispatchers.IO and turn every failure into a logged null. Each public method clamps its
 * page-size argument into the range the API accepts, forwards the call to the Retrofit service and
 * returns the decoded body unchanged. The two batch methods split ID lists into chunks of 50 and
 * call a private helper once per chunk, one after another, merging whatever succeeds. Callers must
 * tell apart null (a failure, or nothing came back) from an empty list (the input was empty).
 */
package cn.zalvatec.koudai.main.ui.ximalaya.api

import cn.veldelor.lib_base.net.XimalayaRetrofitClient
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.config.api.ConfigRepository
import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaAlbum
import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaAlbumBrowseData
import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaAlbumListData
import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaCategory
import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaPlayInfo
import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaSearchResponse
import cn.zalvatec.koudai.main.ui.ximalaya.model.XimalayaTag

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.HttpException

/**
 * 喜马拉雅API数据仓库
 */
class XimalayaRepository {
    
    /**
     * Built once per repository instance from the shared Retrofit client; every network method
     * below goes through this proxy.
     */
    private val apiService: XimalayaApiService = XimalayaRetrofitClient.retrofit.create(XimalayaApiService::class.java)
    /**
     * Used only by getCategoryList; categories come from this config source, not from the Ximalaya
     * service.
     */
    private val configRepository = ConfigRepository()
    
    /**
     * 获取分类列表
     * 从环境配置接口获取分类列表（contentTypeList）
     */
    suspend fun getCategoryList(): List<XimalayaCategory>? = withContext(Dispatchers.IO) {
        try {
            // Runs on the IO dispatcher, so a blocking or network lookup here does not block the
            // caller's thread.
            val contentTypeList = configRepository.getContentTypeList()
            if (contentTypeList != null && contentTypeList.isNotEmpty()) {
                // Each config item becomes one category, keeping its id and desc; the second
                // argument is always the fixed string "category" and the last three fields are
                // always null.
                contentTypeList.map { item ->
                    XimalayaCategory(item.id, "category", item.desc, null, null, null)
                }
            } else {
                LogCatUtils.w(TAG, "getCategoryList: contentTypeList is empty")
                // A null list and an empty list both end here, so callers get null rather than an
                // empty list for "no categories".
                null
            }
        } catch (e: Exception) {
            // Any failure, including one thrown by the config lookup, is logged and reported as
            // null instead of being passed up.
            LogCatUtils.e(TAG, "getCategoryList error: ${e.message}", e)
            null
        }
    }
    
    /**
     * 浏览专辑
     * @param albumId 专辑ID
     * @param sort 排序方式，默认为 asc
     * @param page 页码，默认为1
     * @param count 每页数量，默认为20，范围1-200
     * @param accessToken 授权token
     * @param thirdUid 第三方用户ID
     * @return 专辑浏览数据
     */
    suspend fun browseAlbum(
        albumId: Int,
        sort: String = "asc",
        page: Int = 1,
        count: Int = 20,
        accessToken: String? = null,
        thirdUid: String? = null,
    ): XimalayaAlbumBrowseData? = withContext(Dispatchers.IO) {
        try {
            val response = apiService.browseAlbum(
                albumId = albumId,
                sort = sort,
                page = page,
                count = count.coerceIn(1, 200),
                accessToken = accessToken,
                thirdUid = thirdUid,
            )
            response
        } catch (e: HttpException) {
            LogCatUtils.e(TAG, "browseAlbum HTTP error: ${e.code()}", e)
            null
        } catch (e: SocketTimeoutException) {
            LogCatUtils.e(TAG, "browseAlbum timeout", e)
            null
        } catch (e: UnknownHostException) {
            LogCatUtils.e(TAG, "browseAlbum network error", e)
            null
        } catch (e: IOException) {
            LogCatUtils.e(TAG, "browseAlbum IO error: ${e.message}", e)
            null
        } catch (e: Exception) {
            // Last-resort clause for anything else, such as a body that fails to parse; every
            // branch yields null, so callers see only success or null.
            LogCatUtils.e(TAG, "browseAlbum error: ${e.message}", e)
            null
        }
    }
    
    /**
     * 获取专辑列表
     * @param categoryId 分类 ID，必填
     * @param tagName 标签名称，非必填
     * @param calcDimension 排序条件
     * @param page 页码，默认为1
     * @param count 每页数量，默认为20，范围1-50
     * @param containsPaid 是否包含需付费的专辑，默认为 false
     * @return 专辑列表数据
     */
    suspend fun getAlbumList(
        categoryId: Int,
        tagName: String? = null,
        calcDimension: Int,
        page: Int = 1,
        count: Int = 20,
        containsPaid: Boolean = false,
    ): XimalayaAlbumListData? = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getAlbumList(
                categoryId = categoryId,
                tagName = tagName,
                calcDimension = calcDimension,
                page = page,
                count = count.coerceIn(1, 50),
                containsPaid = containsPaid,
            )
            response
        } catch (e: HttpException) {
            LogCatUtils.e(TAG, "getAlbumList HTTP error: ${e.code()}", e)
            null
        } catch (e: SocketTimeoutException) {
            LogCatUtils.e(TAG, "getAlbumList timeout", e)
            null
        } catch (e: UnknownHostException) {
            LogCatUtils.e(TAG, "getAlbumList network error", e)
            null
        } catch (e: IOException) {
            LogCatUtils.e(TAG, "getAlbumList IO error: ${e.message}", e)
            null
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "getAlbumList error: ${e.message}", e)
            null
        }
    }
    
    /**
     * 内部批量获取专辑方法（不分割）
     * @param albumIds 专辑ID列表（已确保不超过50个）
     * @param withMetadata 是否返回元数据
     * @return 专辑列表
     */
    private suspend fun getAlbumsBatchInternal(
        albumIds: List<String>,
        withMetadata: Boolean,
    ): List<XimalayaAlbum>? {
        // Not wrapped in withContext, because it is only called from getAlbumsBatch, which is
        // already on the IO dispatcher. It assumes the caller has kept the list at 50 IDs or
        // fewer.
        return try {
            // The service takes the IDs as one comma-separated string, e.g. ["12", "34"] becomes
            // "12,34".
            val albumIdsStr = albumIds.joinToString(",")
            val response = apiService.getAlbumsBatch(
                ids = albumIdsStr,
                withMetadata = withMetadata,
            )
            response
        } catch (e: HttpException) {
            LogCatUtils.e(TAG, "getAlbumsBatch HTTP error: ${e.code()}", e)
            null
        } catch (e: SocketTimeoutException) {
            LogCatUtils.e(TAG, "getAlbumsBatch timeout", e)
            null
        } catch (e: UnknownHostException) {
            LogCatUtils.e(TAG, "getAlbumsBatch network error", e)
            null
        } catch (e: IOException) {
            LogCatUtils.e(TAG, "getAlbumsBatch IO error: ${e.message}", e)
            null
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "getAlbumsBatch error: ${e.message}", e)
            null
        }
    }
    
    /**
     * 批量获取专辑
     * @param albumIds 专辑ID列表（字符串），超过50个时分批请求
     * @param withMetadata 是否返回元数据，默认为 false
     * @return 专辑列表
     */
    suspend fun getAlbumsBatch(
        albumIds: List<String>,
        withMetadata: Boolean = false,
    ): List<XimalayaAlbum>? = withContext(Dispatchers.IO) {
        try {
            // An empty input returns an empty list without a request, while a failed request
            // returns null, so the two cases stay distinguishable.
            if (albumIds.isEmpty()) {
                LogCatUtils.w(TAG, "getAlbumsBatch: albumIds is empty")
                return@withContext emptyList()
            }
            
            // 如果未超过50，直接调用
            if (albumIds.size <= 50) {
                // For 1 to 50 IDs the helper's result is returned as is, so a failure here yields
                // null.
                return@withContext getAlbumsBatchInternal(albumIds, withMetadata)
            }
            
            // 如果超过50，分批处理并合并结果
            LogCatUtils.w(TAG, "getAlbumsBatch: albumIds size (${albumIds.size}) exceeds 50, will batch process")
            val allResults = mutableListOf<XimalayaAlbum>()
            // For example, 120 IDs give chunks of 50, 50 and 20, which means three requests.
            val batches = albumIds.chunked(50)
            
            for (batch in batches) {
                // The chunks are requested one after another, not in parallel, so total latency
                // grows with the number of chunks.
                val response = getAlbumsBatchInternal(batch, withMetadata)
                // A chunk that failed (null) is skipped without stopping the loop, so the result
                // can be partial: if the second of three chunks fails, only the albums from chunks
                // one and three are returned.
                response?.let {
                    allResults.addAll(it)
                }
            }
            
            // If every chunk failed or came back empty, the merged result is null rather than an
            // empty list.
            if (allResults.isNotEmpty()) allResults else null
        } catch (e: Exception) {
            // Only catches what escapes the helper, since the helper already converts its own
            // request errors into null.
            LogCatUtils.e(TAG, "getAlbumsBatch error: ${e.message}", e)
            null
        }
    }
    
    /**
     * 获取标签列表
     * @param categoryId 分类 ID
     * @param type 数据类型，默认为 0
     * @return 标签列表
     */
    suspend fun getTagList(categoryId: Int, type: Int = 0): List<XimalayaTag>? = withContext(Dispatchers.IO) {
        try {
            // Unlike the paged endpoints, nothing here is clamped; categoryId and type are passed
            // through as given.
            val response = apiService.getTagList(categoryId = categoryId, type = type)
            response
        } catch (e: HttpException) {
            LogCatUtils.e(TAG, "getTagList HTTP error: ${e.code()}", e)
            null
        } catch (e: SocketTimeoutException) {
            LogCatUtils.e(TAG, "getTagList timeout", e)
            null
        } catch (e: UnknownHostException) {
            LogCatUtils.e(TAG, "getTagList network error", e)
            null
        } catch (e: IOException) {
            LogCatUtils.e(TAG, "getTagList IO error: ${e.message}", e)
            null
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "getTagList error: ${e.message}", e)
            null
        }
    }
    
    /**
     * 猜你喜欢
     * @param deviceType 设备类型，默认为2
     * @param deviceId 设备标识
     * @param likeCount 返回条数，默认为3，范围1-10
     * @param categoryId 分类ID，非必传
     * @param showType 返回值类型，默认为 "2"
     * @return 专辑列表
     */
    suspend fun getGuessLikeAlbums(
        deviceType: Int = 2,
        deviceId: String? = null,
        likeCount: Int = 3,
        categoryId: String? = null,
        showType: String = "2",
    ): List<XimalayaAlbum>? = withContext(Dispatchers.IO) {
        try {
            val response = apiService.getGuessLikeAlbums(
                deviceType = deviceType,
                deviceId = deviceId,
                likeCount = likeCount.coerceIn(1, 10),
                categoryId = categoryId,
                showType = showType,
            )
            response
        } catch (e: HttpException) {
            LogCatUtils.e(TAG, "getGuessLikeAlbums HTTP error: ${e.code()}", e)
            null
        } catch (e: SocketTimeoutException) {
            LogCatUtils.e(TAG, "getGuessLikeAlbums timeout", e)
            null
        } catch (e: UnknownHostException) {
            LogCatUtils.e(TAG, "getGuessLikeAlbums network error", e)
            null
        } catch (e: IOException) {
            LogCatUtils.e(TAG, "getGuessLikeAlbums IO error: ${e.message}", e)
            null
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "getGuessLikeAlbums error: ${e.message}", e)
            null
        }
    }
    
    /**
     * 内部批量获取播放信息方法（不分割）
     * @param trackIds 音频id列表（已确保不超过50个）
     * @return 播放信息列表
     */
    private suspend fun batchGetPlayInfoInternal(trackIds: List<Long>): List<XimalayaPlayInfo>? {
        // Like getAlbumsBatchInternal, it relies on batchGetPlayInfo for the IO dispatcher and for
        // keeping each list at 50 IDs or fewer.
        return try {
            // The Long IDs are joined into one comma-separated string, e.g. [101, 102, 103]
            // becomes "101,102,103".
            val trackIdsStr = trackIds.joinToString(",")
            val response = apiService.batchGetPlayInfo(trackIdsStr)
            response
        } catch (e: HttpException) {
            LogCatUtils.e(TAG, "batchGetPlayInfo HTTP error: ${e.code()}", e)
            null
        } catch (e: SocketTimeoutException) {
            LogCatUtils.e(TAG, "batchGetPlayInfo timeout", e)
            null
        } catch (e: UnknownHostException) {
            LogCatUtils.e(TAG, "batchGetPlayInfo network error", e)
            null
        } catch (e: IOException) {
            LogCatUtils.e(TAG, "batchGetPlayInfo IO error: ${e.message}", e)
            null
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "batchGetPlayInfo error: ${e.message}", e)
            null
        }
    }
    
    /**
     * 批量获取音频播放信息
     * @param trackIds 音频id列表，超过50个时分批请求
     * @return 播放信息列表
     */
    suspend fun batchGetPlayInfo(trackIds: List<Long>): List<XimalayaPlayInfo>? = withContext(Dispatchers.IO) {
        try {
            if (trackIds.isEmpty()) {
                LogCatUtils.w(TAG, "batchGetPlayInfo: trackIds is empty")
                // An empty input returns an empty list without any network call, matching
                // getAlbumsBatch.
                return@withContext emptyList()
            }
            
            // 如果未超过50，直接调用
            if (trackIds.size <= 50) {
                // For 50 IDs or fewer there is a single request whose null-on-failure result is
                // returned directly.
                return@withContext batchGetPlayInfoInternal(trackIds)
            }
            
            // 如果超过50，分批处理并合并结果
            LogCatUtils.w(TAG, "batchGetPlayInfo: trackIds size (${trackIds.size}) exceeds 50, will batch process")
            val allResults = mutableListOf<XimalayaPlayInfo>()
            // For example, 51 IDs give one chunk of 50 and one of 1, which means two requests.
            val batches = trackIds.chunked(50)
            
            for (batch in batches) {
                val response = batchGetPlayInfoInternal(batch)
                // A failed chunk is dropped and the remaining chunks are still requested, so the
                // returned list may lack play info for some tracks.
                response?.let {
                    allResults.addAll(it)
                }
            }
            
            // Null means no chunk produced anything; callers cannot tell from the result which
            // chunks failed.
            if (allResults.isNotEmpty()) allResults else null
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "batchGetPlayInfo error: ${e.message}", e)
            null
        }
    }
    
    /**
     * 搜索专辑
     * @param title 专辑标题（分词搜索）
     * @param page 页码，默认为1
     * @param count 每页数量，默认为20，范围1-50
     * @return 搜索响应数据
     */
    suspend fun searchAlbums(
        title: String,
        page: Int = 1,
        count: Int = 20,
    ): XimalayaSearchResponse? = withContext(Dispatchers.IO) {
        try {
            val response = apiService.searchAlbums(
                title = title,
                page = page,
                count = count.coerceIn(1, 50),
            )
            response
        } catch (e: HttpException) {
            LogCatUtils.e(TAG, "searchAlbums HTTP error: ${e.code()}", e)
            null
        } catch (e: SocketTimeoutException) {
            LogCatUtils.e(TAG, "searchAlbums timeout", e)
            null
        } catch (e: UnknownHostException) {
            LogCatUtils.e(TAG, "searchAlbums network error", e)
            null
        } catch (e: IOException) {
            LogCatUtils.e(TAG, "searchAlbums IO error: ${e.message}", e)
            null
        } catch (e: Exception) {
            LogCatUtils.e(TAG, "searchAlbums error: ${e.message}", e)
            null
        }
    }

    companion object {
        /**
         * Log tag shared by every warning and error message in this repository.
         */
        private const val TAG = "XimalayaRepository"
    }
}
