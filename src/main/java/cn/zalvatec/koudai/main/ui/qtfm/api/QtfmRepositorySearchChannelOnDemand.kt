/*
 * Runs the album keyword search through apiService and reduces every outcome to a list or null.
 * The data list is returned when the response reports success, and null for an error response or
 * any thrown exception, with each path logged under the QtfmRepository tag. Callers get no error
 * detail back, since the cause only reaches the log.
 */
package cn.zalvatec.koudai.main.ui.qtfm.api

import cn.veldelor.lib_base.utils.LogCatUtils
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmSearchChannelOnDemand
import cn.zalvatec.koudai.main.ui.qtfm.model.QtfmSearchResponse
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 专辑搜索
 */
suspend fun QtfmRepository.searchChannelOnDemand(
    keyword: String,
    page: Int = 1,
    categoryId: String = ""
): List<QtfmSearchChannelOnDemand>? {
    return try {
        LogCatUtils.d("QtfmRepository", "searchChannelOnDemand: keyword=$keyword, page=$page, categoryId=$categoryId")
        // categoryId is sent as the type parameter, and the default empty string is passed through
        // unchanged.
        val response: QtfmSearchResponse<QtfmSearchChannelOnDemand> = apiService.searchChannelOnDemand(
            keyword = keyword,
            page = page,
            type = categoryId
        )
        LogCatUtils.d("QtfmRepository", "searchChannelOnDemand response: errcode=${response.errcode}, data size=${response.data?.size ?: 0}")
        
        if (response.isSuccess()) {
            val result = response.data
            LogCatUtils.d("QtfmRepository", "searchChannelOnDemand success: result size=${result?.size ?: 0}")
            result
        } else {
            LogCatUtils.w("QtfmRepository", "searchChannelOnDemand failed: errcode=${response.errcode}, errmsg=${response.errmsg}")
            null
        }
    } catch (e: HttpException) {
        LogCatUtils.e("QtfmRepository", "searchChannelOnDemand HTTP error: ${e.code()}", e)
        e.printStackTrace()
        null
    } catch (e: SocketTimeoutException) {
        LogCatUtils.e("QtfmRepository", "searchChannelOnDemand timeout", e)
        null
    } catch (e: UnknownHostException) {
        LogCatUtils.e("QtfmRepository", "searchChannelOnDemand network error", e)
        null
    } catch (e: IOException) {
        LogCatUtils.e("QtfmRepository", "searchChannelOnDemand IO error: ${e.message}", e)
        e.printStackTrace()
        null
    } catch (e: Exception) {
        LogCatUtils.e("QtfmRepository", "searchChannelOnDemand error: ${e.message}", e)
        e.printStackTrace()
        null
    }
}
