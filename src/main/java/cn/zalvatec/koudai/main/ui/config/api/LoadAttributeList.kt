/*
 * Runs requestAttributeList on the IO dispatcher, and turns any thrown Exception into a logged
 * error and a null result.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmAttributeValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取分类属性列表
 */
suspend fun ConfigRepository.loadAttributeList(categoryId: Int): List<QtfmAttributeValue>? {
    return try {
        withContext(Dispatchers.IO) {
            requestAttributeList(categoryId)
        }
    } catch (e: Exception) {
        LogCatUtils.e("ConfigRepository", "getAttributeList error: ${e.message}", e)
        // Null means the request failed, while a successful call that yields an empty list still
        // returns that empty list.
        null
    }
}
