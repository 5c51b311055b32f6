/*
 * Wraps fetchAttributeList in NetworkRequest.execute, which turns its BaseResponse into the plain
 * attribute list, and loadAttributeList calls this on the IO dispatcher.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.NetworkRequest
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue

/**
 * 获取分类属性列表
 */
suspend fun ConfigRepository.requestAttributeList(categoryId: Int): List<QtfmAttributeValue> {
    return NetworkRequest.execute { fetchAttributeList(categoryId) }
}
