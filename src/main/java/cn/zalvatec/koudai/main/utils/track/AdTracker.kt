/*
 * Builds analytics payloads for the ad lifecycle (request, fill, click, close, complete) and for
 * emulator blocks, and sends each one to Tracker as it is built. Every method starts a fresh
 * mutable map with its required keys. It adds an optional string only when it is non-null and
 * non-blank, and an optional number or boolean whenever it is non-null. Most events go to
 * Tracker.trackSys with "ad", an action and a status, under category "reward_ad" or "ad". The
 * reward click goes to Tracker.trackClick instead. trackAdClick and trackAdClose only forward to
 * the reward methods with defaults filled in.
 */
package cn.zalvatec.koudai.main.utils.track

import cn.zalvatec.tracker.Tracker

/**
 * 广告埋点工具类
 *
 * 使用方式:
 * ```
 * AdTracker.trackAdFill(
 *     adSource = "qm",
 *     adUnitId = "<ad_unit_id>",
 *     adScene = "checkin",
 *     success = true,
 *     ecpm = 15.5
 * )
 * ```
 */
object AdTracker {

    /**
     * Values a caller may pass as closeReason. sendRewardAdClose sends any non-blank string and
     * does not check it against these.
     */
    object CloseReason {
        const val LOAD_ERROR = "load_error"
        const val USER_CLOSE = "user_close"
        const val COMPLETE = "complete"
    }

    /**
     * Values a caller may pass as fillStatus to trackAdFill. Any non-blank string is sent as it
     * is.
     */
    object FillStatus {
        const val SUCCEED = "succeed"
        const val NO_FILL = "no_fill"
    }

    /**
     * Chooses the category in trackEmulatorAdBlock: REWARD gives "reward_ad" and NON_REWARD gives
     * "ad".
     */
    enum class AdScope {
        REWARD,
        NON_REWARD
    }

    /**
     * trackValue is the string stored under "request_type". Every method that takes a RequestType
     * defaults to MANUAL.
     */
    enum class RequestType(val trackValue: String) {
        MANUAL("manual"),
        PRELOAD("preload")
    }

    // ==================== 激励视频广告点击 ====================

    fun trackRewardAdClick(
        adSource: String,
        adUnitId: String,
        adScene: String,
        networkName: String?,
        requestId: String?,
        playDurationMs: Long?
    ) {
        val data = mutableMapOf<String, Any>()
        data["ad_source"] = adSource
        data["ad_unit_id"] = adUnitId
        data["ad_scene"] = adScene
        // Read from TrackContext when the click is sent, so it reflects whatever host page is
        // current at that moment.
        data["host_page"] = TrackContext.hostPage()
        // A null or blank name or id leaves its key out, so requestId "" sends no request_id.
        // playDurationMs of 0 is still sent, because only null is skipped.
        networkName?.takeIf { it.isNotBlank() }?.let { data["network_name"] = it }
        requestId?.takeIf { it.isNotBlank() }?.let { data["request_id"] = it }
        playDurationMs?.let { data["play_duration_ms"] = it }
        // The only reward-ad event sent through trackClick. All the others use trackSys.
        Tracker.trackClick("global", "reward_ad", data)
    }

    fun sendRewardAdClose(
        adSource: String,
        adUnitId: String,
        adScene: String,
        networkName: String?,
        requestId: String?,
        playDurationMs: Long?,
        completed: Boolean?,
        closeReason: String?
    ) {
        // Unlike the click, the close payload carries no host_page.
        val data = mutableMapOf<String, Any>()
        data["ad_source"] = adSource
        data["ad_unit_id"] = adUnitId
        data["ad_scene"] = adScene
        networkName?.takeIf { it.isNotBlank() }?.let { data["network_name"] = it }
        requestId?.takeIf { it.isNotBlank() }?.let { data["request_id"] = it }
        playDurationMs?.let { data["play_duration_ms"] = it }
        // completed = false is still recorded, because only null is skipped.
        completed?.let { data["completed"] = it }
        closeReason?.takeIf { it.isNotBlank() }?.let { data["close_reason"] = it }
        // Status is always "success". Whether the video finished is carried only by completed and
        // close_reason.
        Tracker.trackSys("ad", "close", "success", data, null, "reward_ad")
    }

    /**
     * Lets callers omit the optional fields, which default to null.
     */
    fun trackAdClick(
        adSource: String, adUnitId: String, adScene: String,
        networkName: String? = null, requestId: String? = null, playDurationMs: Long? = null
    ) = trackRewardAdClick(adSource, adUnitId, adScene, networkName, requestId, playDurationMs)

    /**
     * Same defaults-only wrapper for the close event.
     */
    fun trackAdClose(
        adSource: String, adUnitId: String, adScene: String,
        networkName: String? = null, requestId: String? = null, playDurationMs: Long? = null,
        completed: Boolean? = null, closeReason: String? = null
    ) = sendRewardAdClose(adSource, adUnitId, adScene, networkName, requestId, playDurationMs, completed, closeReason)

    fun trackAdComplete(
        adSource: String, adUnitId: String, adScene: String,
        ecpm: Double, revenue: Double,
        networkName: String? = null, requestId: String? = null,
        durationMs: Long? = null, playPercent: Int = 100
    ) {
        // ecpm, revenue and play_percent are always present, and play_percent defaults to 100. The
        // duration key here is duration_ms, not play_duration_ms as in click and close.
        val data = mutableMapOf<String, Any>()
        data["ad_source"] = adSource
        data["ad_unit_id"] = adUnitId
        data["ad_scene"] = adScene
        data["ecpm"] = ecpm
        data["revenue"] = revenue
        data["play_percent"] = playPercent
        networkName?.takeIf { it.isNotBlank() }?.let { data["network_name"] = it }
        requestId?.takeIf { it.isNotBlank() }?.let { data["request_id"] = it }
        durationMs?.let { data["duration_ms"] = it }
        Tracker.trackSys("ad", "complete", "success", data, null, "reward_ad")
    }

    // ==================== 广告填充成功/失败追踪 ====================

    /**
     * 追踪广告填充事件
     *
     * @param adSource 广告来源
     * @param adUnitId 广告单元ID
     * @param adScene 广告使用场景
     * @param success 是否成功填充
     * @param ecpm 广告 ECPM (成功时传入)
     * @param errorCode 错误码 (失败时传入)
     * @param errorMsg 错误信息 (失败时传入)
     * @param durationMs 加载耗时(ms)
     */
    fun trackAdFill(
        adSource: String,
        adUnitId: String,
        adScene: String,
        success: Boolean,
        ecpm: Double? = null,
        errorCode: String? = null,
        errorMsg: String? = null,
        requestId: String? = null,
        durationMs: Long? = null,
        fillStatus: String? = null
    ) {
        // success chooses both the status and which optional fields are kept.
        val status = if (success) "success" else "fail"
        val data = mutableMapOf<String, Any>()
        data["ad_source"] = adSource
        data["ad_unit_id"] = adUnitId
        data["ad_scene"] = adScene
        requestId?.takeIf { it.isNotBlank() }?.let { data["request_id"] = it }
        durationMs?.let { data["duration_ms"] = it }
        fillStatus?.takeIf { it.isNotBlank() }?.let { data["fill_status"] = it }

        // ecpm is kept only on success, and error_code/error_msg only on failure. So success =
        // true with errorCode "E1" sends no error_code, and success = false with ecpm 15.5 sends
        // no ecpm. Blank error strings are still sent here, since only null is checked.
        if (success) {
            ecpm?.let { data["ecpm"] = it }
        } else {
            errorCode?.let { data["error_code"] = it }
            errorMsg?.let { data["error_msg"] = it }
        }

        Tracker.trackSys("ad", "fill", status, data, null, "reward_ad")
    }

    fun trackAdRequest(
        adSource: String,
        adUnitId: String,
        adScene: String,
        success: Boolean = true,
        durationMs: Long? = null,
        errorCode: String? = null,
        errorMsg: String? = null,
        requestId: String? = null,
        taskType: String? = null,
        requestType: RequestType = RequestType.MANUAL
    ) {
        // This is the only method here that records both host_page and task_type.
        val status = if (success) "success" else "fail"
        val data = mutableMapOf<String, Any>()
        data["ad_source"] = adSource
        data["ad_unit_id"] = adUnitId
        data["ad_scene"] = adScene
        data["host_page"] = TrackContext.hostPage()
        data["request_type"] = requestType.trackValue
        requestId?.takeIf { it.isNotBlank() }?.let { data["request_id"] = it }
        taskType?.takeIf { it.isNotBlank() }?.let { data["task_type"] = it }
        // durationMs is recorded only for a failed request and is dropped when success is true.
        if (!success) {
            durationMs?.let { data["duration_ms"] = it }
            errorCode?.let { data["error_code"] = it }
            errorMsg?.let { data["error_msg"] = it }
        }
        Tracker.trackSys("ad", "request", status, data, null, "reward_ad")
    }

    fun trackEmulatorAdBlock(
        adScene: String,
        taskType: String? = null,
        requestType: RequestType = RequestType.MANUAL,
        adSource: String? = null,
        adUnitId: String? = null,
        adType: String? = null,
        adScope: AdScope = AdScope.REWARD
    ) {
        // Always sent as a failed request with a fixed error code and message. The ad fields are
        // optional because the block can happen before any source or unit is known.
        val data = mutableMapOf<String, Any>()
        data["ad_scene"] = adScene
        data["host_page"] = TrackContext.hostPage()
        data["request_type"] = requestType.trackValue
        data["error_code"] = "emulator_blocked"
        data["error_msg"] = "emulator environment blocked"
        taskType?.takeIf { it.isNotBlank() }?.let { data["task_type"] = it }
        adSource?.takeIf { it.isNotBlank() }?.let { data["ad_source"] = it }
        adUnitId?.takeIf { it.isNotBlank() }?.let { data["ad_unit_id"] = it }
        adType?.takeIf { it.isNotBlank() }?.let { data["ad_type"] = it }
        // Only this method chooses its category at run time. The reward methods always use
        // "reward_ad", and the non-reward methods always use "ad".
        val categoryId = when (adScope) {
            AdScope.REWARD -> "reward_ad"
            AdScope.NON_REWARD -> "ad"
        }
        Tracker.trackSys("ad", "request", "fail", data, null, categoryId)
    }

    // ==================== 非激励视频广告埋点 ====================

    /**
     * 广告填充追踪（非激励视频）
     */
    fun trackNonRewardFill(
        adType: String,
        adScene: String,
        adSource: String,
        adUnitId: String,
        success: Boolean,
        ecpm: Double? = null,
        errorCode: String? = null,
        errorMsg: String? = null
    ) {
        // Non-reward fill carries ad_type but no request_id, duration or fill_status. The ecpm and
        // error fields follow the same success/failure split as trackAdFill.
        val status = if (success) "success" else "fail"
        val data = mutableMapOf<String, Any>()
        data["ad_type"] = adType
        data["ad_scene"] = adScene
        data["ad_source"] = adSource
        data["ad_unit_id"] = adUnitId
        if (success) ecpm?.let { data["ecpm"] = it }
        else {
            errorCode?.let { data["error_code"] = it }
            errorMsg?.let { data["error_msg"] = it }
        }
        Tracker.trackSys("ad", "fill", status, data, null, "ad")
    }

    /**
     * 广告请求追踪（非激励视频）
     */
    fun trackNonRewardRequest(
        adType: String,
        adScene: String,
        adSource: String,
        adUnitId: String,
        success: Boolean = true,
        errorCode: String? = null,
        errorMsg: String? = null,
        requestType: RequestType = RequestType.MANUAL
    ) {
        // Non-reward request has no host_page, task_type or request_id. On failure it adds only
        // the error fields.
        val status = if (success) "success" else "fail"
        val data = mutableMapOf<String, Any>()
        data["ad_type"] = adType
        data["ad_scene"] = adScene
        data["ad_source"] = adSource
        data["ad_unit_id"] = adUnitId
        data["request_type"] = requestType.trackValue
        if (!success) {
            errorCode?.let { data["error_code"] = it }
            errorMsg?.let { data["error_msg"] = it }
        }
        Tracker.trackSys("ad", "request", status, data, null, "ad")
    }
}
