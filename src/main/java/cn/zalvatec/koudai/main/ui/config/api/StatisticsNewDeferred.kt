/*
 * Fetches config statistics on the IO dispatcher, using NetworkRequest.execute tagged with the
 * statistics path to unwrap apiService.getStatistics, and logs any exception and returns null
 * instead.
 */
package cn.zalvatec.koudai.main.ui.config.api

import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.config.model.ConfigStatistics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ConfigRepository.loadStatistics(): ConfigStatistics? {
    return try {
        withContext(Dispatchers.IO) {
            NetworkRequest.execute("api/config/statistics") {
                apiService.getStatistics()
            }
        }
    } catch (e: Exception) {
        LogCatUtils.e("ConfigRepository", "getStatistics error: ${e.message}", e)
        null
    }
}
