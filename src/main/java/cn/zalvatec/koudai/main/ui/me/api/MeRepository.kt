/*
 * Wraps the Retrofit service for account, ledger, feedback, version, download, coin-conversion,
 * asset and app-initialization calls as suspend functions that never let an Exception escape. Most
 * methods route their call through NetworkRequest.execute and turn any Exception into false or
 * null. Callers therefore learn only success or failure, not the cause. downloadFile skips
 * NetworkRequest and reads the raw Retrofit response on the IO dispatcher. init checks its
 * payload, retries, and writes the install time to shared preferences only after the server
 * accepts it.
 */
package cn.zalvatec.koudai.main.ui.me.api

import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.ContextUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.SharedPreferencesUtil
import cn.zalvatec.koudai.main.ui.cash.model.AssetInfo
import cn.zalvatec.koudai.main.ui.cash.model.WithdrawStatus
import cn.zalvatec.koudai.main.ui.me.model.CashFlow
import cn.zalvatec.koudai.main.ui.me.model.CoinFlow
import cn.zalvatec.koudai.main.ui.me.model.ConvertCashResponse
import cn.zalvatec.koudai.main.ui.me.model.FeedbackSubmitRequest
import cn.zalvatec.koudai.main.ui.me.model.LastVersion
import cn.zalvatec.koudai.main.utils.AppActivationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class MeRepository {
    /**
     * Created once per repository instance from the shared Retrofit client; every method below
     * goes through it.
     */
    private val apiService = RetrofitClient.retrofit.create(MeApiService::class.java)

    companion object {
        // With three attempts and an 800 ms base, the waits are 800 ms after the first failure and
        // 1600 ms after the second; no wait follows the last attempt.
        private const val MAX_INIT_RETRY = 3
        private const val INIT_RETRY_BASE_DELAY_MS = 800L
    }

    /**
     * 退出登录
     * @return 退出登录结果
     */
    suspend fun logout(): Boolean {
        // The result of NetworkRequest.execute is discarded: true means only that it returned
        // without throwing.
        return try {
            NetworkRequest.execute { apiService.logout() }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 注销账号
     * @return 注销账号结果
     */
    suspend fun cancelAccount(): Boolean {
        return try {
            NetworkRequest.execute { apiService.cancelAccount() }
            true
        } catch (e: Exception) {
            false
        }
    }


    /**
     * 获取流水列表
     * @param page 页码
     * @param limit 每页大小
     * @return 流水列表
     */
    suspend fun getCoinFlow(page: Int = 1,limit: Int = 50): CoinFlow? {
        // The defaults request page 1 with 50 entries; null covers any failure, so it is not the
        // same as an empty page.
        return try {
            NetworkRequest.execute { apiService.getCoinFlow(page,limit) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取现金流水列表
     * @param page 页码
     * @param limit 每页大小
     * @return 现金流水列表
     */
    suspend fun getCashFlow(page: Int = 1,limit: Int = 50): CashFlow? {
        return try {
            NetworkRequest.execute { apiService.getCashFlow(page,limit) }
        } catch (e: Exception) {
            null
        }
    }
    /**
     *取消转账
     */
    suspend fun cancelTransfer(outBillNo: String): Boolean {
        return try {
            NetworkRequest.execute { apiService.cancelTransfer(outBillNo) }
            true
        } catch (e: Exception) {
            false
        }
    }

    suspend fun feedbackSubmit(request: FeedbackSubmitRequest): Boolean {
        return try {
            NetworkRequest.execute { apiService.feedbackSubmit(request) }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A null currentVersion is passed straight through to the service call.
     */
    suspend fun lastVersion(currentVersion: String? = null): LastVersion? {
        return try {
            NetworkRequest.execute { apiService.lastVersion(currentVersion) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取下载文件的ByteArray
     */
    suspend fun downloadFile(fileUrl: String): ByteArray? = withContext(Dispatchers.IO) {
        // Exceptions here come from the Retrofit call itself, since NetworkRequest is not used,
        // and are printed before null is returned.
        try {
            val responseBody = apiService.downloadFile(fileUrl)
            // A status outside 200–299 yields null without reading the body; a successful response
            // with no body also yields null.
            if (responseBody.raw().isSuccessful) {
                // bytes() loads the whole body into memory, so large files are held in full.
                responseBody.body()?.bytes()
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace() // 打印异常
            null
        }
    }

    /**
     * 金币兑换现金
     */
    suspend fun convertCoinToCash(): ConvertCashResponse? {
        return try {
            NetworkRequest.execute { apiService.convertCoinToCash() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 应用上报初始化
     */
    suspend fun init(): Boolean {
        // Without an application context, no request is built or sent.
        val context = ContextUtil.getContext() ?: return false
        val initRequest = AppActivationHelper.buildInitRequest(context)
        // The payload is rejected before any network call if any of oaid, appVersion or
        // installTime is blank or not positive.
        if (initRequest.oaid.isBlank() || initRequest.installTime <= 0 || initRequest.appVersion.isBlank()) {
            LogCatUtils.e("MeRepository", "app init skipped: invalid payload")
            return false
        }

        var lastError: Throwable? = null
        // repeat is inline, so the return inside the lambda exits init on the first success.
        repeat(MAX_INIT_RETRY) { index ->
            try {
                NetworkRequest.execute("api/app/init") { apiService.init(initRequest) }
                if (initRequest.installTime > 0) {
                    // Stored only after the server call succeeds, so a failed init leaves the
                    // previous value untouched.
                    SharedPreferencesUtil.putLong("app_activation_last_install_time", initRequest.installTime)
                }
                LogCatUtils.d("MeRepository", "app init success attempt=${index + 1} isFirstInstall=${initRequest.isFirstInstall}")
                return true
            } catch (e: Exception) {
                lastError = e
                LogCatUtils.w("MeRepository", "app init failed attempt=${index + 1}/$MAX_INIT_RETRY: ${e.message}", e)
                if (index < MAX_INIT_RETRY - 1) {
                    delay(INIT_RETRY_BASE_DELAY_MS * (index + 1))
                }
            }
        }

        // Reached only after all three attempts threw; the last exception is logged.
        LogCatUtils.e("MeRepository", "app init exhausted retries", lastError)
        return false
    }

    /**
     * 获取资产信息
     */
    suspend fun getAsset(): AssetInfo? {
        // Null means the asset request failed for any reason.
        return try {
            NetworkRequest.execute { apiService.getAsset() }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取提现状态
     */
    suspend fun getWithdrawStatus(): WithdrawStatus? {
        // Null means the withdraw-status request failed for any reason.
        return try {
            NetworkRequest.execute { apiService.getWithdrawStatus() }
        } catch (e: Exception) {
            null
        }
    }


}
