/*
 * Wraps two ad playback endpoints in suspend calls that reduce failures to simple results. The
 * show check returns null on ordinary errors but rethrows cancellation and expired-token errors,
 * and the report returns false on any exception.
 */
package cn.zalvatec.koudai.main.ui.ad.api

import cn.veldelor.lib_base.net.NetworkException
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.LogCatUtils
import java.util.concurrent.CancellationException

/**
 * 广告播放展示判定仓库
 */
class AdPlaybackRepository {

    private val apiService: AdPlaybackApiService =
        RetrofitClient.retrofit.create(AdPlaybackApiService::class.java)

    suspend fun canShowAdPlayback(): Boolean? {
        return try {
            NetworkRequest.execute("api/config/adPlayback/canShow") { apiService.canShowAdPlayback() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: NetworkException.TokenExpiredError) {
            throw e
        } catch (e: Exception) {
            LogCatUtils.e("AdPlaybackRepository", "canShowAdPlayback failed", e)
            // Null means the check failed, which callers can tell apart from false.
            null
        }
    }

    suspend fun reportAdPlayback(request: AdPlaybackReportRequest): Boolean {
        return try {
            // The response is ignored, so success only means no exception was thrown.
            NetworkRequest.execute { apiService.reportAdPlayback(request) }
            true
        } catch (e: Exception) {
            false
        }
    }
}
