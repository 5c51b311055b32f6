/*
 * Returns the BaseResponse of content type items from apiService.getContentTypeList as is, with no
 * unwrapping or error handling.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.BaseResponse
import cn.zalvatec.koudai.main.ui.config.model.ContentTypeItem

suspend fun ConfigRepository.fetchContentTypeList(): BaseResponse<List<ContentTypeItem>> {
    return apiService.getContentTypeList()
}
