/*
 * Builds and sends status reports for reward-ad requests. Callers create a request id, map SDK
 * errors to an AdStatus, and call one of the reward-ad helpers. Each helper puts the ad key into
 * the extra map and forwards to report. report drops the call when no user is logged in. Otherwise
 * it fills in device and app fields, caps string lengths, and hands the request to the repository
 * on a scope limited to one task at a time, so callers never wait for the send.
 */
package cn.zalvatec.koudai.main.ui.ad.api

import android.content.Context
import cn.veldelor.lib_base.utils.DeviceInfoUtil
import cn.veldelor.lib_base.utils.LogCatUtils
import cn.veldelor.lib_base.utils.UserManager
import cn.zalvatec.koudai.main.ui.ad.AdSceneSource
import cn.zalvatec.koudai.main.ui.ad.RewardAdManager
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdRequestStatusTracker {

    private const val TAG = "AdRequestStatusTracker"
    // Single-threaded IO scope so reports are sent one at a time
    private val reportScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
    private val repository = AdRequestStatusRepository()

    const val TRIGGER_USER_CLICK = "user_click"
    const val TRIGGER_PAGE_ENTER = "page_enter"
    const val TRIGGER_PRELOAD = "preload"

    const val FUNCTION_REWARD_AD_ACTIVITY_LOAD = "RewardAdActivity.loadRewardAd"
    private const val FUNCTION_LOAD_REWARD_AD = "RewardAdManager.loadAdInternal"
    private const val FUNCTION_PRELOAD_REWARD_AD = "RewardAdPreloader.load"

    fun generateRequestId(): String = "ad-request-${UUID.randomUUID()}"

    /**
     * Code and message are joined and lowercased before matching, so a no-fill marker in either
     * one counts. For example, code "20001" with message "NoFill error" gives "20001_nofill
     * error", which maps to NO_FILL. Every other input, timeouts included, maps to FAILED.
     */
    fun mapSdkErrorToStatus(code: String, message: String): AdStatus {
        val text = "${code}_$message".lowercase(Locale.US)
        return when {
            "no_fill" in text || "no fill" in text || "nofill" in text -> AdStatus.NO_FILL
            else -> AdStatus.FAILED
        }
    }

    fun reportRewardAdLoad(
        context: Context,
        scene: RewardAdManager.AdScene,
        adKey: String,
        codeId: String,
        requestId: String,
        adStatus: AdStatus,
        triggerReason: String = TRIGGER_USER_CLICK,
        functionName: String = FUNCTION_LOAD_REWARD_AD,
        durationMs: Long? = null,
        errorCode: String? = null,
        errorMessage: String? = null,
        extra: Map<String, Any?>? = null
    ) {
        report(
            context = context,
            page = AdSceneSource.fromScene(scene),
            functionName = functionName,
            triggerReason = triggerReason,
            adStatus = adStatus,
            codeId = codeId,
            requestId = requestId,
            durationMs = durationMs,
            errorCode = errorCode,
            errorMessage = errorMessage,
            extra = linkedMapOf<String, Any?>().apply {
                // adKey goes in before the caller's extra, so an "adKey" entry in extra replaces
                // it. The linked map keeps insertion order.
                put("adKey", adKey)
                if (!extra.isNullOrEmpty()) {
                    putAll(extra)
                }
            }
        )
    }

    fun reportRewardAdPreload(
        context: Context,
        adKey: String,
        codeId: String,
        requestId: String,
        functionName: String = FUNCTION_PRELOAD_REWARD_AD,
        adStatus: AdStatus,
        durationMs: Long? = null,
        errorCode: String? = null,
        errorMessage: String? = null,
        extra: Map<String, Any?>? = null
    ) {
        report(
            context = context,
            page = adKey,
            functionName = functionName,
            triggerReason = TRIGGER_PRELOAD,
            adStatus = adStatus,
            codeId = codeId,
            requestId = requestId,
            durationMs = durationMs,
            errorCode = errorCode,
            errorMessage = errorMessage,
            extra = linkedMapOf<String, Any?>().apply {
                put("adKey", adKey)
                // Marks preload reports. A caller extra with the same key overrides this value
                // because putAll runs afterwards.
                put("isCacheRequest", true)
                if (!extra.isNullOrEmpty()) {
                    putAll(extra)
                }
            }
        )
    }

    fun report(
        context: Context,
        page: String,
        functionName: String,
        triggerReason: String,
        adStatus: AdStatus,
        codeId: String,
        requestId: String? = null,
        durationMs: Long? = null,
        errorCode: String? = null,
        errorMessage: String? = null,
        extra: Map<String, Any?>? = null,
        recordTime: Long = System.currentTimeMillis(),
    ) {
        // Nothing is built or queued for logged-out users, and no error reaches the caller.
        if (!UserManager.isUserLoggedIn()) {
            LogCatUtils.d(TAG, "skip report: user not logged in")
            return
        }

        val appContext = context.applicationContext
        // A non-blank OAID is used first; otherwise the device id is used. Either value is capped
        // at 128 characters.
        val terminalId = (DeviceInfoUtil.getOAID().takeIf { it.isNotBlank() }
            ?: DeviceInfoUtil.getDeviceId(appContext))
            .take(128)
        val request = AdRequestStatusReportRequest(
            recordTime = recordTime,
            appVersion = DeviceInfoUtil.getAppVersion(appContext).take(32),
            deviceId = terminalId,
            page = page,
            functionName = functionName,
            triggerReason = triggerReason,
            adStatus = adStatus.value,
            codeId = codeId,
            requestId = requestId?.take(128),
            durationMs = durationMs?.coerceAtLeast(0L),
            errorCode = errorCode?.take(64),
            errorMessage = errorMessage?.take(1000),
            extra = extra
        )
        // launch returns at once. Reports queued from many callers are sent in turn on the
        // single-parallelism scope.
        reportScope.launch {
            repository.reportAdRequestStatus(request)
        }
    }

    /**
     * value is the lowercase string that goes into the request's adStatus field.
     */
    enum class AdStatus(val value: String) {
        SUCCESS("success"),
        NO_FILL("no_fill"),
        TIMEOUT("timeout"),
        FAILED("failed"),
        CANCELLED("cancelled")
    }
}
