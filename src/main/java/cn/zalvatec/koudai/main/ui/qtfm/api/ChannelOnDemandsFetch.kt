/*
 * Fetches one page of on-demand channel items from the repository's API service on the IO
 * dispatcher and logs the reason for any outcome that is not a successful response, turning it
 * into null. Filters are passed through as given, with two exceptions: attribute ids are joined
 * into one comma-separated string, and the page size is reduced to one of two values.
 */
package cn.zalvatec.koudai.main.ui.qtfm.api

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmChannelOnDemand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

/**
 * 主专辑分页：pagesize 为 500 时按 500 请求，否则按 30 请求。
 */
@Suppress("UNCHECKED_CAST")
internal suspend fun fetchChannelOnDemands(
    page: Int,
    pageSize: Int,
    categoryId: String?,
    podcasterId: String?,
    vipType: String?,
    order: String?,
    attrIds: List<Int>?,
    repository: QtfmRepository
): List<QtfmChannelOnDemand>? {
    // Running on Dispatchers.IO keeps the blocking network call off the caller's thread, and the
    // try block's last expression becomes the function's result.
    return withContext(Dispatchers.IO) {
        try {
            // A null list stays null, so no attribute filter is sent; a list such as [3, 7]
            // becomes "3,7".
            val attrIdsStr = attrIds?.joinToString(",")
            // Only a page size of exactly 500 is sent unchanged; any other value, such as 20 or
            // 100, is sent as 30.
            val response = repository.apiService.getChannelOnDemands(
                page,
                if (pageSize == 500) 500 else 30,
                categoryId,
                podcasterId,
                attrIdsStr,
                vipType,
                order
            )
            if (response.isSuccess) {
                // A successful response can still produce null if it carries no data.
                response.data
            } else {
                LogCatUtils.e("QtfmRepository", "getChannelOnDemands failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
                null
            }
        } catch (e: CancellationException) {
            LogCatUtils.d("QtfmRepository", "getChannelOnDemands: Job was cancelled")
            null
        } catch (e: HttpException) {
            LogCatUtils.e("QtfmRepository", "getChannelOnDemands HTTP error: ${e.code()}", e)
            null
        } catch (e: SocketTimeoutException) {
            LogCatUtils.e("QtfmRepository", "getChannelOnDemands timeout", e)
            null
        } catch (e: UnknownHostException) {
            LogCatUtils.e("QtfmRepository", "getChannelOnDemands network error", e)
            null
        } catch (e: IOException) {
            LogCatUtils.e("QtfmRepository", "getChannelOnDemands IO error: ${e.message}", e)
            null
        } catch (e: Exception) {
            LogCatUtils.e("QtfmRepository", "getChannelOnDemands error: ${e.message}", e)
            null
        }
    }
}
