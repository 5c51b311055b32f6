/*
 * Sends one ad request status report through a Retrofit service and turns the outcome into a
 * Boolean, so callers check a result instead of catching errors.
 */
package cn.zalvatec.koudai.main.ui.ad.api

import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.LogCatUtils

class AdRequestStatusRepository {

    private val apiService = RetrofitClient.retrofit
        .create(AdRequestStatusApiService::class.java)

    suspend fun reportAdRequestStatus(request: AdRequestStatusReportRequest): Boolean {
        return try {
            // Any Exception thrown here, a coroutine CancellationException included, is logged as
            // a warning and gives false; reaching the next line gives true.
            NetworkRequest.execute("api/tracking/adRequestStatus/report") {
                apiService.reportAdRequestStatus(request)
            }
            true
        } catch (e: Exception) {
            LogCatUtils.w(
                TAG,
                "report failed: ${e.message}"
            )
            false
        }
    }

    private companion object {
        const val TAG = "AdRequestStatusRepository"
    }
}
