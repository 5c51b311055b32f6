/*
 * Sends settings-screen analytics through Tracker, always under the pid "setting".
 * trackPageExposure stores that pid in TrackContext and then sends a page view tagged with the
 * page type. trackResult reports how an operation ended, and the account-cancel and feedback
 * helpers call it with fixed category and action names.
 */
package cn.zalvatec.koudai.main.utils.track

import cn.zalvatec.tracker.Tracker

object SettingTracker {

    fun trackPageExposure(pageType: String) {
        TrackContext.setPid("setting")
        Tracker.trackPV(
            pid = "setting",
            params = mapOf("page_type" to pageType)
        )
    }

    object PageType {
        const val MAIN = "main"
        const val FEEDBACK = "feedback"
        const val CANCEL_ACCOUNT = "cancel_account"
        const val TEEN_MODE = "teen_mode"
    }

    object SwitchStatus {
        const val ON = "on"
        const val OFF = "off"
    }

    fun trackResult(
        category: String,
        action: String,
        success: Boolean,
        durationMs: Long,
        errorCode: String? = null,
        errorMsg: String? = null
    ) {
        val extra = mutableMapOf<String, Any>("duration_ms" to durationMs)
        // duration_ms is always sent, but error fields are added only on failure and only when
        // non-null, so a successful call with an errorCode sends just the duration.
        if (!success) {
            errorCode?.let { extra["error_code"] = it }
            errorMsg?.let { extra["error_msg"] = it }
        }
        Tracker.trackSys(
            category = category,
            action = action,
            status = if (success) "success" else "fail",
            payload = extra,
            pid = "setting"
        )
    }

    fun trackCancelAccountResult(
        success: Boolean,
        durationMs: Long,
        errorCode: String? = null,
        errorMsg: String? = null
    ) {
        trackResult("account", "cancel", success, durationMs, errorCode, errorMsg)
    }

    fun trackFeedbackResult(
        success: Boolean,
        durationMs: Long,
        errorCode: String? = null,
        errorMsg: String? = null
    ) {
        trackResult("feedback", "submit", success, durationMs, errorCode, errorMsg)
    }
}
