/*
 * Reports the WeChat authorization result as a system event under "login". The nested Status and
 * Source objects hold the allowed status and source strings.
 */
package cn.zalvatec.koudai.main.utils.track

import cn.zalvatec.tracker.Tracker

/**
 * 登录埋点工具。
 *
 * status 取值见 [Status]，source 取值见 [Source]。
 */
object LoginTracker {

    /**
     * 请求微信授权结果（module="login", action="wechat_auth"）。
     */
    fun trackLoginResult(status: String, durationMs: Long, errorCode: String? = null, errorMsg: String? = null) {
        // The error code and message are added only when non-null, because the map's value type is
        // Any and so cannot hold nulls.
        val payload = mutableMapOf<String, Any>("duration_ms" to durationMs)
        errorCode?.let { payload["error_code"] = it }
        errorMsg?.let { payload["error_msg"] = it }
        Tracker.trackSys("login", "wechat_auth", status, payload, "login")
    }

    /**
     * 登录入口来源。
     */
    object Source {
        const val HOME = "home"
        const val MINE = "mine"
        const val PLAYER = "player"
        const val WITHDRAW = "withdraw"
        const val OTHER = "other"
    }

    object Status {
        const val SUCCESS = "success"
        const val FAIL = "fail"
        const val CANCEL = "cancel"
    }
}
