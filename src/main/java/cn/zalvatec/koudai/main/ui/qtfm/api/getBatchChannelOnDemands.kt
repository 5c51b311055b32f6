/*
 * Fetches on-demand data for many channels in one request and returns the server's map, or null on
 * any failure. The channel IDs are joined into one comma-separated string and passed to
 * apiService. Success is judged by response.isSuccess(). Errors are logged through LogCatUtils and
 * never thrown to the caller.
 */
package cn.zalvatec.koudai.main.ui.qtfm.api

import cn.veldelor.lib_base.net.QtfmBaseResponse
import cn.veldelor.lib_base.utils.LogCatUtils
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException

/**
 * 描述：批量获取点播节目数据
 */
suspend fun QtfmRepository.getBatchChannelOnDemands(channelIds: List<Long>): Map<String, cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand>? {
    return try {
        // Lists of more than 500 IDs return null before any request is made; a list of exactly 500
        // is still sent.
        if (channelIds.size > 500) {
            LogCatUtils.e("QtfmRepository", "getBatchChannelOnDemands: channelIds size exceeds 500")
            return null
        }
        
        // For example, IDs [12, 345] become the string "12,345".
        val idsStr = channelIds.joinToString(",") { it.toString() }
        val response: QtfmBaseResponse<Map<String, cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand>> =
            apiService.getBatchChannelOnDemands(idsStr)
        
        // On success the result is response.data, which may itself be null.
        if (response.isSuccess()) {
            response.data
        } else {
            LogCatUtils.e("QtfmRepository", "getBatchChannelOnDemands failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
            null
        }
    } catch (e: HttpException) {
        LogCatUtils.e("QtfmRepository", "getBatchChannelOnDemands HTTP error: ${e.code()}", e)
        null
    } catch (e: SocketTimeoutException) {
        LogCatUtils.e("QtfmRepository", "getBatchChannelOnDemands timeout", e)
        null
    } catch (e: UnknownHostException) {
        LogCatUtils.e("QtfmRepository", "getBatchChannelOnDemands network error", e)
        null
    } catch (e: IOException) {
        LogCatUtils.e("QtfmRepository", "getBatchChannelOnDemands IO error: ${e.message}", e)
        null
    } catch (e: Exception) {
        LogCatUtils.e("QtfmRepository", "getBatchChannelOnDemands error: ${e.message}", e)
        null
    }
}
