package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.BaseResponse
import cn.zalvatec.koudai.main.ui.config.model.ContentSearchRequest
import cn.zalvatec.koudai.main.ui.config.model.ContentSearchResponse

/**
 * Arguments are passed positionally into ContentSearchRequest. The order must match its
 * constructor: content, then pageNo, then pageSize. No values are checked here.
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
