/*
 * Runs requestHotContent on the IO dispatcher, logs any thrown exception and returns null instead,
 * so null means the request failed.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.utils.LogCatUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ConfigRepository.loadHotContent(): List<Long>? {
    return try {
        withContext(Dispatchers.IO) {
            requestHotContent()
        }
    } catch (e: Exception) {
        LogCatUtils.e("ConfigRepository", "getHotContent error: ${e.message}", e)
        null
    }
}
