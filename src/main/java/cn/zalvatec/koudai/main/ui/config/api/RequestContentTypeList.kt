/*
 * Hands fetchContentTypeList to NetworkRequest.execute, which yields the bare list from the
 * BaseResponse, and loadContentTypeList adds the dispatcher switch and error handling.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.NetworkRequest
import cn.zalvatec.koudai.main.ui.config.model.ContentTypeItem

/**
 * 获取内容类型分类列表
 */
suspend fun ConfigRepository.requestContentTypeList(): List<ContentTypeItem> {
    return NetworkRequest.execute { fetchContentTypeList() }
}
