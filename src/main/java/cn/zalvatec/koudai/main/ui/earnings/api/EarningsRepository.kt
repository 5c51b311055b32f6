/*
 * Wraps the withdrawal, user-info and A/B-config endpoints behind suspend functions that return
 * null or false on failure instead of throwing. Every withdrawal variant goes through
 * guardedWithdraw, which asks WithdrawRequestGuard for the scene before calling the network. It
 * then releases the guard in finally with one of three outcomes: success, cancellation or failure.
 * Only two cases escape as exceptions: a guard rejection and the account-risk business code. Both
 * reach the caller, so it can tell them apart from an ordinary failed withdrawal.
 */
package cn.zalvatec.koudai.main.ui.earnings.api

import cn.veldelor.lib_base.net.BaseResponse
import cn.veldelor.lib_base.net.NetworkException
import cn.veldelor.lib_base.net.NetworkRequest
import cn.veldelor.lib_base.net.RetrofitClient
import cn.veldelor.lib_base.utils.AppEnvironmentUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.ToastUtils
import cn.zalvatec.koudai.main.ui.config.api.ConfigApiService
import cn.zalvatec.koudai.main.ui.config.model.AbTestResponse
import cn.zalvatec.koudai.main.ui.me.api.MeApiService
import cn.zalvatec.koudai.main.ui.me.model.UserRiskResponse
import cn.zalvatec.koudai.main.ui.me.model.WithdrawResponse
import java.util.concurrent.CancellationException

/**
 * 赚钱模式数据仓库
 *
 * 负责提现等接口的网络请求调用。
 * apiService 通过 RetrofitClient 创建。
 */
class EarningsRepository {

    /**
     * Both services are created once per repository instance from the shared
     * RetrofitClient.retrofit.
     */
    private val apiService: MeApiService = RetrofitClient.retrofit
        .create(MeApiService::class.java)
    private val configApiService: ConfigApiService = RetrofitClient.retrofit
        .create(ConfigApiService::class.java)

    companion object {
        // A business error with this code is turned into AccountRiskBlockedException rather than a
        // null result.
        const val ACCOUNT_RISK_BLOCKED_CODE = 40301
    }

    /**
     * 带防重保护的提现请求，结束时按结果（成功 / 取消 / 失败）释放防重锁
     */
    private suspend fun guardedWithdraw(
        scene: String,
        apiName: String,
        request: suspend () -> BaseResponse<WithdrawResponse>,
    ): WithdrawResponse? {
        // A rejected acquire throws instead of returning null, so the caller can tell a blocked
        // duplicate from a failed request; nothing was acquired, so finally is never reached here.
        if (!WithdrawRequestGuard.tryAcquire(scene)) {
            toastWithdrawDebug("$scene 防重拦截")
            throw WithdrawRequestBlockedException()
        }

        // Both values are declared outside try because finally reads them to pick which release to
        // call.
        var result: WithdrawResponse? = null
        var cancelled = false
        try {
            // If execute yields null without throwing, result stays null and finally releases as a
            // failure even though null is returned normally.
            result = NetworkRequest.execute(apiName) { request() }
            toastWithdrawDebug(
                "$scene ok mount=${result?.mount} auth=${result?.authorizationStatus} " +
                    "pkg=${!result?.packageValue.isNullOrEmpty()} outBillNo=${result?.outBillNo}",
            )
            return result
        } catch (e: CancellationException) {
            cancelled = true
            throw e
        } catch (e: NetworkException.BusinessError) {
            LogCatUtils.e("EarningsRepository", "$scene business error code=${e.businessCode}", e)
            toastWithdrawDebug("$scene biz code=${e.businessCode} msg=${e.message}")
            // Any other business code is logged and reported as null.
            if (e.businessCode == ACCOUNT_RISK_BLOCKED_CODE) {
                throw AccountRiskBlockedException()
            }
            return null
        } catch (e: Exception) {
            LogCatUtils.e("EarningsRepository", "$scene error: ${e.message}", e)
            toastWithdrawDebug("$scene error=${e.message}")
            return null
        } finally {
            // Exactly one release runs per acquired scene: non-null result means success, a caught
            // cancellation uses releaseOnCancel, and every other path, including
            // AccountRiskBlockedException, counts as failure.
            when {
                result != null -> WithdrawRequestGuard.release(scene, success = true)
                cancelled -> WithdrawRequestGuard.releaseOnCancel(scene)
                else -> WithdrawRequestGuard.release(scene, success = false)
            }
        }
    }

    private fun toastWithdrawDebug(message: String) {
        // The toast is shown only in debug builds; release builds get no user-visible withdraw
        // diagnostics.
        if (!AppEnvironmentUtil.isDebug()) return
        ToastUtils.showLong("[withdraw] $message")
    }

    /**
     * 获取用户信息（/api/auth/user）
     */
    suspend fun getUserInfo(): UserRiskResponse? {
        // Any failure, including network or parse errors, is logged and collapsed to null.
        return try {
            NetworkRequest.execute("api/auth/user") { apiService.getUserInfo() }
        } catch (e: Exception) {
            LogCatUtils.e("EarningsRepository", "getUserInfo error: ${e.message}", e)
            null
        }
    }

    /**
     * 查询新版提现流程是否启用（/api/config/abTestVersion）
     */
    suspend fun isNewWithdrawFlowEnabled(): Boolean {
        return try {
            val response = NetworkRequest.execute("api/config/abTestVersion") {
                configApiService.getAbTestVersion()
            }
            // A null response or a failed call both count as the old flow, so the default is
            // false.
            response?.isNewVersion() == true
        } catch (e: Exception) {
            LogCatUtils.e("EarningsRepository", "isNewWithdrawFlow error", e)
            false
        }
    }

    /**
     * 执行提现（/api/asset/withdraw）
     * @param amount 提现金额
     * @return 提现响应数据，失败返回 null
     */
    suspend fun withdraw(amount: Double): WithdrawResponse? {
        // The scene string is the key passed to WithdrawRequestGuard and the prefix of debug
        // messages; amount is not forwarded to the request.
        return guardedWithdraw("withdraw", "api/asset/withdraw") { apiService.withdraw() }
    }

    /**
     * 打卡后提现（/api/asset/withdraw/checkInV1.0.14）
     */
    suspend fun withdrawCheckIn(): WithdrawResponse? {
        // Uses its own scene key, so the guard is asked separately from the other withdrawal
        // variants.
        return guardedWithdraw(
            scene = "withdrawCheckIn",
            apiName = "api/asset/withdraw/checkInV1.0.14",
        ) { apiService.withdrawCheckIn() }
    }

    /**
     * 新版 App 提现（/api/asset/withdrawForNew）
     */
    suspend fun withdrawForNew(): WithdrawResponse? {
        return guardedWithdraw("withdrawForNew", "api/asset/withdrawForNew") { apiService.withdrawForNew() }
    }

    /**
     * 听读赚现金提现（/api/asset/withdraw/cash）
     */
    suspend fun withdrawListenCash(): WithdrawResponse? {
        return guardedWithdraw("withdrawListenCash", "api/asset/withdraw/cash") { apiService.withdrawListenCash() }
    }

    /**
     * 明日提现（/api/asset/tomorrowWithdraw）
     */
    suspend fun withdrawTomorrow(): WithdrawResponse? {
        return guardedWithdraw("withdrawTomorrow", "api/asset/tomorrowWithdraw") { apiService.withdrawTomorrow() }
    }
}
