/*
 * Offers two ways to search content. searchContentResponse returns the raw wrapped response.
 * searchContent unwraps the response through NetworkRequest.execute, takes the returned ID list,
 * fetches full albums for those IDs from qtfmRepository in one batch and packs them into a
 * SearchResult. An empty ID list still gives a result, while a failed batch lookup or any
 * exception gives null.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.BaseResponse
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.config.model.ContentSearchRequest
import cn.zalvatec.koudai.main.ui.config.model.ContentSearchResponse

/**
 * Does no unwrapping or error handling, so callers must check the response themselves.
 */
suspend fun ConfigRepository.searchContentResponse(
    content: String,
    pageNo: Int,
    pageSize: Int
): BaseResponse<ContentSearchResponse> {
    val request = ContentSearchRequest(
        content,
        pageNo,
        pageSize
    )
    return apiService.searchContent(request)
}

/**
 * 内容搜索
 * 先搜索得到 ID 列表，再批量获取完整专辑信息
 * @param repository 配置仓库
 * @param content 搜索关键词
 * @param pageNo 页码
 * @param pageSize 每页大小
 * @return SearchResult 搜索结果，null 表示请求失败
 */
suspend fun searchContent(
    repository: ConfigRepository,
    content: String,
    pageNo: Int,
    pageSize: Int
): ConfigRepository.SearchResult? {
    return try {

        // 1. 搜索得到 ID 列表
        val searchResult: ContentSearchResponse? = NetworkRequest.execute {
            repository.apiService.searchContent(ContentSearchRequest(content, pageNo, pageSize))
        }

        // 2. 检查搜索结果
        val idList = searchResult?.list
        if (idList.isNullOrEmpty()) {
            LogCatUtils.d("ConfigRepository", "searchContent: no results")
            // An empty page still counts as success, and total and pages fall back to 0 when the
            // search response itself is null.
            return ConfigRepository.SearchResult(
                albums = emptyList(),
                total = searchResult?.total ?: 0,
                pages = searchResult?.pages ?: 0,
                pageNo = pageNo
            )
        }

        // 3. 使用 getBatchChannelOnDemands 获取完整专辑信息
        val albumMap = repository.qtfmRepository.getBatchChannelOnDemands(idList)
        // A null map from the batch lookup is reported as a failed request, not as an empty page.
        if (albumMap == null) {
            LogCatUtils.e("ConfigRepository", "searchContent: getBatchChannelOnDemands failed")
            return null
        }

        // 4. 将 Map 转换为 List（保持 ID 顺序）
        val albums = idList.mapNotNull { id ->
            albumMap[id.toString()]
        }

        // albums follows idList order and skips IDs whose string form is missing from the map. For
        // example, IDs [5, 9, 7] with map keys "5" and "7" give two albums, in order 5 then 7.
        LogCatUtils.d("ConfigRepository", "searchContent: found ${albums.size} albums, total=${searchResult?.total}, pages=${searchResult?.pages}")
        ConfigRepository.SearchResult(
            albums = albums,
            total = searchResult?.total,
            pages = searchResult?.pages,
            pageNo = pageNo
        )
    } catch (e: Exception) {
        LogCatUtils.e("ConfigRepository", "searchContent error: ${e.message}", e)
        null
    }
}
