/*
 * Runs requestContentTypeList on the IO dispatcher, and any Exception it throws is logged under
 * the ConfigRepository tag.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.config.model.ContentTypeItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取内容类型分类列表
 */
suspend fun ConfigRepository.loadContentTypeList(): List<ContentTypeItem>? {
    return try {
        withContext(Dispatchers.IO) {
            requestContentTypeList()
        }
    } catch (e: Exception) {
        LogCatUtils.e("ConfigRepository", "getContentTypeList error: ${e.message}", e)
        // Callers must read null as failure, which is distinct from an empty but successful list.
        null
    }
}
